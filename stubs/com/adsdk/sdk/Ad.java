// Stand-in for the MobFox SDK's loaded ad: an empty marker object.
package com.adsdk.sdk;

public class Ad {
}
