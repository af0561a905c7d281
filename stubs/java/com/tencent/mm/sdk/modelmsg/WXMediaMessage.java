// Stand-in for WeChat's SDK (WXMediaMessage): a message to share.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public String description;
	public IMediaObject mediaObject;
}
