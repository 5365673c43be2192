/*
 * Shared copy-on-write list of KMS clients, with a lookup that picks one for a key URI.
 */
package app.keys;

import com.google.crypto.tink.KmsClient;

import util.Texts;

import java.security.GeneralSecurityException;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class KmsClientRegistry {
    public static final CopyOnWriteArrayList clients = new CopyOnWriteArrayList();

    public static KmsClient getClientFor(String uri) throws GeneralSecurityException {
        Iterator it = clients.iterator();
        while (it.hasNext()) {
            KmsClient client = (KmsClient) it.next();
            synchronized (client) {
                Locale locale = Locale.US;
                String lowerCase = uri.toLowerCase(locale);
                if (lowerCase.startsWith("android-keystore://")) {
                    return client;
                }
            }
        }
        throw new GeneralSecurityException(Texts.concat("No KMS client does support: ", uri));
    }
}
