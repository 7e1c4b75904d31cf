/*
 * Declares a class that has no members.
 */
package com.ralvenor.alpha24j.layer.physical.ethernet;

public class EthernetPhysicalLayer {

}
