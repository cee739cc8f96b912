/*
 * Stand-in for the JWM door-lock SDK's native library "Lock" (libLock.so), which
 * com.fennoto.sdk.JwmSdkActivity loads with System.loadLibrary("Lock") when its class loads. The
 * vendor's library can't be had. The Java side declares no native methods and calls none of the
 * library's functions, so this stand-in holds none: it only has to exist and load. The build
 * (tools/prepare_android.py) compiles it to target/native/libLock.so for this machine.
 */
