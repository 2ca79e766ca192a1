/*
 * Stand-in for the live push SDK's H.264 software encoder (com.alex.livertmppushsdk): it is fed the
 * camera's preview frames; it does no encoding and hands each frame back as it is.
 */
package com.alex.livertmppushsdk;

public class SWVideoEncoder {
	public byte[] EncoderH264(byte[] yuvFrame) {
		return yuvFrame;
	}
}
