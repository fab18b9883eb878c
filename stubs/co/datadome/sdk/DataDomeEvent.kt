/*
 * Stand-in for the DataDome SDK's tracked event (the SDK is not served).
 */
package co.datadome.sdk

class DataDomeEvent(val name: String, val message: String = "")
