/*
 * Stand-in for the handwriting-board SDK's XYDataPacket (a device part): one pen sample, its
 * point in view coordinates, which the receiver may rewrite in place.
 */
package android_serialport_api;

public class XYDataPacket {
    public float tx;
    public float ty;
}
