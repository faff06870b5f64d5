// Stand-in for the camera vendor's video player SDK: the camera (stream) that PlayWindow plays.
package com.mm.Api;

public class RTSPCamera {
	private String rtspURL;
	private boolean encrypt;
	private boolean playBack;
	private String psk;

	public String getRtspURL() {
		return rtspURL;
	}

	public void setRtspURL(String rtspURL) {
		this.rtspURL = rtspURL;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public void setPlayBack(boolean playBack) {
		this.playBack = playBack;
	}

	public void setPsk(String psk) {
		this.psk = psk;
	}
}
