/*
 * Checks an RSA signature from start to finish in one run. It signs a fixed message with a PKCS#8
 * private key read from disk, appends the signature to a second payload, then splits that buffer
 * and verifies the signature with an X.509 public key loaded from the classpath. The verifying
 * half parses the buffer the signing half builds, so both must agree on the layout: data first,
 * signature last, with a fixed signature length.
 */
package fr.bradarix.mps.deploy;

import fr.bradarix.mps.utils.MpsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class TestKeys {

    public static void main(String[] args) throws IOException, SignatureException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException {
        byte[] message = "cpt en testé de ouf".getBytes("UTF-8");
        byte[] datas = "cpt en testé de ouf mais deuxième".getBytes("UTF-8");
        // The path is relative to the working directory, so the run throws FileNotFoundException
        // unless it starts where the MPSEncryption folder sits.
        File f = new File("MPSEncryption", "mps_private.key");
        if(!f.exists())
            throw new FileNotFoundException(f.toString());
        //Read key
        FileInputStream stream = new FileInputStream(f);
        byte[] privateKeyBytes = new byte[(int) f.length()];
        stream.read(privateKeyBytes);
        stream.close();

        try {
            // PKCS8EncodedKeySpec expects the raw DER bytes of the key, not PEM text.
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));
            System.out.println("Private key loaded");
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(privateKey);
            sig.update(message);
            byte[] signBytes = sig.sign();
            // A 2048-bit key gives a 256-byte signature, so a payload of n bytes becomes a buffer
            // of n + 256 bytes.
            byte[] mergedBytes = new byte[datas.length + signBytes.length];
            System.arraycopy(datas, 0, mergedBytes, 0, datas.length);
            System.arraycopy(signBytes, 0, mergedBytes, datas.length, signBytes.length);
            System.out.println("Cipher props:" + mergedBytes.length + " " + signBytes.length + " " + datas.length);
            datas = mergedBytes;
            System.out.println("/!\\ Signature length : "+signBytes.length);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
            throw new RuntimeException(e);
        }
        byte[] input = datas;
        // Matches the signature size of a 2048-bit RSA key; with a key of another size the split
        // below cuts in the wrong place and verification fails.
        final int signSize = 256;
        byte[] cipheredDatas = new byte[input.length - signSize];
        byte[] signBytes = new byte[signSize];
        // Copies the first message.length bytes of the buffer back into message; the payload
        // starts with the same text, so message keeps the bytes that were signed.
        System.arraycopy(input, 0, message, 0, message.length);
        // The signature is read from the last 256 bytes, starting at input.length - 256.
        System.arraycopy(input, cipheredDatas.length, signBytes, 0, signSize);
        System.out.println("Signature props: " + input.length + " " + cipheredDatas.length + " " + signBytes.length);

        // Resolved through MpsUtils's class loader, so the key must be packaged under /security on
        // the classpath.
        InputStream inputStream = MpsUtils.class.getResourceAsStream("/security/mps_public.key");
        if (inputStream == null)
            throw new SignatureException("[MPS-Encrypter] Can't find mps public key, aborting.");
        byte[] encKey = new byte[inputStream.available()];
        inputStream.read(encKey);
        inputStream.close();

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encKey);
        PublicKey publicKey = keyFactory.generatePublic(pubKeySpec);

        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initVerify(publicKey);
        sig.update(message);
        // A mismatch makes verify return false; a badly encoded signature raises
        // SignatureException instead.
        boolean isOk = sig.verify(signBytes);
        if (!isOk)
            throw new SignatureException("[MPS-Encrypter] Invalid signature, data may be corrupted or hacked");
        System.out.println("Signature valid !");
    }
}
