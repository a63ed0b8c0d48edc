package com.elrilix.endelpbs;

/**
 * Sunucu isteğinin sonucu: cevap gelen gövdeyi, hata hatanın iletisini alır; ikisi de ana
 * iş parçacığında çağrılır.
 */
public interface evodatacallback {
    /**
     * Receives the whole response body as one string.
     */
    void cevap(String c);

    /**
     * Receives the exception message, which is "null" when there was none.
     */
    void hata(String h);
}
