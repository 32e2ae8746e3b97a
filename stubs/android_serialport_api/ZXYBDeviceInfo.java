/*
 * Stand-in for the handwriting-board SDK's ZXYBDeviceInfo (a device part): the board currently
 * connected; callers only check whether there is one.
 */
package android_serialport_api;

public class ZXYBDeviceInfo {
}
