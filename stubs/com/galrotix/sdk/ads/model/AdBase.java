package com.galrotix.sdk.ads.model;

/**
 * Stand-in for the ad service SDK's ad (not served): its type, such as SDKAgent.TYPE_VIDEO.
 */
public class AdBase {
	public String type;

	public AdBase(String type) {
		this.type = type;
	}
}
