// Stand-in for the platform's com.brinofen.crypt.mac.CryptUtilImpl: the project makes one and calls nothing on it.
package com.brinofen.crypt.mac;

public class CryptUtilImpl {
}
