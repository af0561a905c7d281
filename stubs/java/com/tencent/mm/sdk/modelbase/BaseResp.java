// Stand-in for WeChat's SDK (BaseResp): base of the WeChat client's answers.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
	public String errStr;

	public abstract int getType();
}
