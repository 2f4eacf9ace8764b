package com.veldalix.delivery.livetrack;

public final class R {

  private R() {}

}
