// Stand-in for the ad SDK's Ad (com.google.ads, old AdMob SDK): the ad that a listener callback is about.
package com.google.ads;

public interface Ad {
}
