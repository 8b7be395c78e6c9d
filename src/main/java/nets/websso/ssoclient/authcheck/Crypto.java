/*
 * Each call builds a fresh Cipher from the encryption type and key, so the singleton keeps no
 * cipher state between calls. EncryptToken(value) takes both the type and the token key from
 * SSOConfig, and DecryptToken(type, value) takes only the key from there. The three-argument forms
 * take both from the caller, as the tests do with the cookie key.
 */
package nets.websso.ssoclient.authcheck;

import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Encrypts and decrypts tokens and cookie values: ECB with PKCS5 padding, the result in lowercase
 * hex. The key string's UTF-8 bytes are cut or zero-padded to the cipher's key length.
 */
public class Crypto {

	private static Crypto instance = new Crypto();

	static {
		// SEED comes from BouncyCastle
		Security.addProvider(new BouncyCastleProvider());
	}

	private Crypto() {
	}

	public static Crypto getInstance() {
		return instance;
	}

	public String EncryptToken(String value) throws Exception {
		return EncryptToken(SSOConfig.SSODomainEncType(),
				SSOConfig.SSODomainTokenEncKey(), value);
	}

	public String EncryptToken(CryptEncType encType, String key, String value)
			throws Exception {
		// Hex doubles the length: with PKCS5 padding a 12-byte value fills one 16-byte AES block,
		// which becomes 32 hex characters.
		byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, encType, key)
				.doFinal(value.getBytes(StandardCharsets.UTF_8));
		return HexFormat.of().formatHex(encrypted);
	}

	public String DecryptToken(CryptEncType encType, String value)
			throws Exception {
		return DecryptToken(encType, SSOConfig.SSODomainTokenEncKey(), value);
	}

	public String DecryptToken(CryptEncType encType, String key, String value)
			throws Exception {
		byte[] decrypted = getCipher(Cipher.DECRYPT_MODE, encType, key)
				.doFinal(HexFormat.of().parseHex(value));
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	private Cipher getCipher(int mode, CryptEncType encType, String key)
			throws Exception {
		String algorithm;
		int keyLength;
		if (encType == CryptEncType.DES) {
			algorithm = "DES";
			keyLength = 8;
		} else if (encType == CryptEncType.TripleDES) {
			algorithm = "DESede";
			keyLength = 24;
		} else if (encType == CryptEncType.AES128) {
			algorithm = "AES";
			keyLength = 16;
		} else if (encType == CryptEncType.AES192) {
			algorithm = "AES";
			keyLength = 24;
		} else if (encType == CryptEncType.AES256) {
			algorithm = "AES";
			keyLength = 32;
		} else if (encType == CryptEncType.SEED128) {
			algorithm = "SEED";
			keyLength = 16;
		} else {
			// CryptEncType.Invalid, which SSOConfig returns for an unknown setting, ends here.
			throw new Exception("Invalid encryption type: " + encType);
		}

		// A short key is padded with zero bytes and a long one is cut. For example, "a key" is 5
		// bytes, so AES128 uses those 5 bytes and then 11 zero bytes.
		byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8),
				keyLength);
		Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, algorithm));
		return cipher;
	}
}
