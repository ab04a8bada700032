// Stand-in for the old WeChat SDK's "show message" request sent from the WeChat app.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;

public final class ShowMessageFromWX {

	public static class Req extends BaseReq {
		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX;
		}
	}
}
