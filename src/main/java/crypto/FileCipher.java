/*
 * Encrypts a file with AES in CBC mode under the caller's key and writes the initialisation
 * vector, then the ciphertext. The plain file streams through a CipherOutputStream in 8 KB chunks,
 * so a reader must take the leading IV block before decrypting the rest with the same key.
 */
package crypto;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public final class FileCipher {
    /** Writes the input file to the output file encrypted with AES/CBC, the random IV first. */
    public static void encryptFile(String in, SecretKey key, String out)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IOException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Initialising without parameters lets the provider pick a random IV, which getIV then
        // returns.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        try (InputStream input = new FileInputStream(in); OutputStream file = new FileOutputStream(out)) {
            file.write(cipher.getIV());
            try (OutputStream output = new CipherOutputStream(file, cipher)) {
                byte[] buffer = new byte[8192];
                for (int n = input.read(buffer); n > 0; n = input.read(buffer)) {
                    output.write(buffer, 0, n);
                }
            }
        }
    }
}
