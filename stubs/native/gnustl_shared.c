/*
 * Stand-in for libgnustl_shared.so, the C++ runtime the game engine's library needs, which cannot be
 * had. SplashActivity and GameActivity load it ahead of libUE4.so and call nothing in it, so it is empty.
 * Built by gcc during the build (pom.xml, execution "native-stubs").
 */
typedef int gnustl_shared_stand_in;
