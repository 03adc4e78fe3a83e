package com.t2p.developer.citymart;

/** The build's settings, filled in from pom.xml's properties (mvn -Dserver.host=... to change). */
public final class BuildConfig {
    public static final String SERVER_HOST = "${server.host}";
    public static final Integer PIN_SECURITY_TIMING = ${pin.security.timing};
}
