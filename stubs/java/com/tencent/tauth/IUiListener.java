// Stand-in for QQ's callback of a share or sign-in.
package com.tencent.tauth;

public interface IUiListener {
}
