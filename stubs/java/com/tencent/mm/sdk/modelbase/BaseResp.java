// Stand-in for the old WeChat SDK's base response; it travels as intent extras.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt("commandType", getType());
		bundle.putInt("errCode", errCode);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("errCode");
	}
}
