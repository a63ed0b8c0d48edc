package com.elrilix.endelpbs;

/**
 * Uygulamanın sabitleri. baseURL her isteğin başladığı sunucu adresidir; testler ve başlatma onu
 * bu makinedeki sunucuya yöneltir.
 */
public class uygulamasabitleri {
    /**
     * Not final, so tests can point it at their local server before any request is built.
     */
    public static String baseURL = "http://127.0.0.1:8080/";
}
