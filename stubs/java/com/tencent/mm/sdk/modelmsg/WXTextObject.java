// Stand-in for WeChat's SDK (WXTextObject): the text body of a shared message.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
