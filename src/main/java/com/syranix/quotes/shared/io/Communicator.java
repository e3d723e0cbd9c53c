package com.syranix.quotes.shared.io;

/**
 * Hands one object from a screen to the next one it starts.
 */
public class Communicator {

	private static Object objeto;

	public static Object getObjeto() {
		return objeto;
	}

	public static void setObjeto(Object argObjeto) {
		objeto = argObjeto;
	}
}
