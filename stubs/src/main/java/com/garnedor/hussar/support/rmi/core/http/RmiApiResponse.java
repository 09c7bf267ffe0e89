/*
 * Stand-in for the host platform (com.garnedor.hussar): SKELETON.
 */
package com.garnedor.hussar.support.rmi.core.http;

public class RmiApiResponse {
}
