package com.zoho.accounts.zohoaccounts;

/** Told the handshake id that the accounts server issued, or why none was issued. */
public interface HandShakeHandler {
    void onSuccess(String handshakeId);

    void onFailure(IAMErrorCodes errorCodes);
}
