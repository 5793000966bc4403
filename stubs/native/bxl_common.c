/* Stand-in for the native library bxl_common: MPosControllerDevices loads it, and no method of
 * the project is native, so it is empty. The build compiles it into target/native. */
