// Stand-in for WeChat's SDK (BaseReq): base of the requests sent to the WeChat client.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
