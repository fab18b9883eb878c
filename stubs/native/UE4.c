/*
 * Stand-in for libUE4.so, the game engine's native library, which cannot be had. SplashActivity
 * loads it ahead of the game on LOW quality devices and calls nothing in it, so it is empty.
 * Built by gcc during the build (pom.xml, execution "native-stubs").
 */
typedef int ue4_stand_in;
