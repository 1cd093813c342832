package com.samsung.FlipCupsServer.resource;

/**
 * The entry point has an empty body; the resources run inside a JAX-RS container.
 */
public class Main {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
    }

}
