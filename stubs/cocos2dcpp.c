/* Stand-in for the game's native library cocos2dcpp (the C++ side of the Cocos2d-x game), which
 * EscapeHospital loads with System.loadLibrary. It holds nothing; the build makes it a shared library. */
