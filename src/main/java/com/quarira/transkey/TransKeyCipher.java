/*
 * Turns hex-encoded, block-encrypted keypad input back into key values, then either returns them
 * or re-encrypts them. Each 16-byte block decrypts to a keypad type and a key index in its first
 * two bytes, each stored plus one. Decryption goes through BlockCipher when Global.useModule is 0
 * and through CMVP_Wrapper when it is 1. The pair selects an entry in a TransKeyActivity code
 * table, and DEC_WORD turns that entry into the key value. The "Ex" variants first check a leading
 * hex HMAC over the rest of the string. A key must be set through generateSecureKey, setSecureKey
 * or the Serializable constructor before decrypting, because only those create cipher.
 */
package com.quarira.transkey;

import com.quarira.transkey.logging.DebugLog;
import com.quarira.transkey.crypto.BlockCipher;
import com.quarira.transkey.crypto.HmacFacade;
import com.quarira.transkey.util.ConstantDecoder;
import com.quarira.transkey.cmvp.CMVP_Wrapper;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

public class TransKeyCipher
{
  public static final String EMPTY = "";
  /**
   * Passed as the first argument to every BlockCipher block call in this class.
   */
  private static byte[] emptyKey = new byte[0];
  /**
   * Null until a key is set; each key setter replaces it with a new BlockCipher keyed from
   * state.key.
   */
  BlockCipher cipher;
  /**
   * Holds the key and text; the Serializable constructor adopts such an object as is.
   */
  StringCipher state;
  /**
   * Static, so every instance shares it. The PBKDF2 methods write one byte per block at the block
   * index, so it holds at most 256 decoded values, and they zero it before and after use.
   */
  static byte[] decryptBuffer = new byte[256];
  /**
   * The no-argument constructor resets this shared field to null whenever it is set.
   */
  static byte[] cachedBuffer = null;

  /**
   * Emits two lowercase hex digits per byte. Values below 16 get the ConstantDecoder prefix before
   * Long.toString's single digit, so 0xAB (171) gives "ab". Callers compare its output against the
   * MAC text case-insensitively.
   */
  public static String asHexString(byte[] bytes)
  {
    StringBuffer buffer = new StringBuffer(2 * bytes.length);
    for (int i = 0; ; i++)
    {
      if (i >= bytes.length)
        return buffer.toString();
      if ((0xFF & bytes[i]) < 16)
        buffer.append(ConstantDecoder.decode(""));
      buffer.append(Long.toString(0xFF & bytes[i], 16));
    }
  }

  public byte[] getSecureKey()
  {
    // Returns the stored array itself, so changes the caller makes to it change state.key.
    return this.state.key;
  }

  public void generateSecureKey()
  {
    // A fresh 16-byte array replaces any earlier key; for a Global.useModule value other than 0 or
    // 1 it is left as allocated.
    this.state.key = new byte[16];
    if (Global.useModule == 0)
    {
      try
      {
        SecureRandom secureRandom = SecureRandom.getInstance(StringCipher.decode(""));
        secureRandom.nextBytes(new byte[16]);
        // Only the first 16 bytes of generateSeed(16) are copied into the key.
        System.arraycopy(secureRandom.generateSeed(16), 0, this.state.key, 0, 16);
      }
      catch (NoSuchAlgorithmException e)
      {
        // Fallback when the named algorithm is missing: the default SecureRandom fills the key
        // directly.
        new SecureRandom().nextBytes(this.state.key);
      }
    }
    else if (Global.useModule == 1)
    {
      try
      {
        // Mode 1 takes the first 16 bytes of the key that CMVP_Wrapper produces.
        System.arraycopy(CMVP_Wrapper.getInstance().GenerateSecureKey(), 0, this.state.key, 0, 16);
      }
      catch (NullPointerException e)
      {
        // On NullPointerException each byte becomes 128 times getRandomIntData(1000), narrowed to
        // a byte.
        for (int i = 0; i < 16; i++)
          this.state.key[i] = ((byte)(int)(128.0D * CMVP_Wrapper.getInstance().getRandomIntData(1000)));
      }
    }
    // Rekeying here is what makes the decrypt methods usable after a key is generated.
    this.cipher = new BlockCipher();
    this.cipher.setKey(this.state.key);
  }

  public TransKeyCipher()
  {
    // Starts with empty text and no cipher; a key must be set before any decryption.
    this.state = new StringCipher();
    this.state.text = "";
    if (cachedBuffer != null)
    {
      cachedBuffer = null;
    }
  }

  /**
   * Parses two hex characters per byte, high nibble first, so "3f" gives (3 << 4) + 15 = 63. An
   * odd-length string makes charAt(j + 1) throw StringIndexOutOfBoundsException.
   */
  public static byte[] toByteArray(String hex)
  {
    int length = hex.length();
    byte[] bytes = new byte[length / 2];
    for (int j = 0; ; j += 2)
    {
      if (j >= length)
        return bytes;
      bytes[(j / 2)] = ((byte)((Character.digit(hex.charAt(j), 16) << 4) + Character.digit(hex.charAt(j + 1), 16)));
    }
  }

  public byte[] encryptData(byte[] data, int length)
    throws NullPointerException
  {
    // Mode 0 encrypts one block into this 16-byte array.
    byte[] output = new byte[16];
    if (Global.useModule == 0)
      this.cipher.encryptBlock(emptyKey, data, length, output);
    // Acts as an if: any mode other than 1 returns output, which is filled only in mode 0. Mode 1
    // returns CMVP_Wrapper's result under state.key instead.
    while (Global.useModule != 1)
      return output;
    return CMVP_Wrapper.getInstance().encryptData(data, length, this.state.key);
  }

  public void setSecureKey(byte[] key)
  {
    // Keeps the caller's array reference; a null key is still handed to setKey below.
    this.state.key = key;
    DebugLog.debug(ConstantDecoder.decode(""), new StringBuilder().insert(0, StringCipher.decode("")).append(key).toString());
    if (key != null)
      DebugLog.debug(ConstantDecoder.decode(""), StringCipher.decode(""));
    this.cipher = new BlockCipher();
    this.cipher.setKey(this.state.key);
  }

  public TransKeyCipher(Serializable serializable)
    throws Exception
  {
    // Any object other than a StringCipher is rejected with an Exception.
    if (!(serializable instanceof StringCipher))
      throw new Exception(ConstantDecoder.decode(""));
    this.state = ((StringCipher)serializable);
    this.cipher = new BlockCipher();
    // Keys the cipher at once, so a restored instance can decrypt straight away.
    this.cipher.setKey(this.state.key);
  }

  public TransKeyCipher(String text)
  {
    this.state = new StringCipher();
    // Sets only the text; no cipher exists until setSecureKey runs, as decryptSecureData does.
    this.state.text = text;
  }

  public String getPBKDF2DataEncryptCipherDataEx(String cipherText)
  {
    // The input is a hex MAC of getDigestLength characters followed by hex ciphertext. Equal
    // remainders mod 32 mean the body after the MAC is a whole number of 32-character blocks, and
    // 72 is the minimum total length. Returns null on any failed check.
    if ((cipherText == null) || (cipherText.length() < 72) || (cipherText.length() % 32 != HmacFacade.getDigestLength() % 32))
      return null;
    String mac = cipherText.substring(0, HmacFacade.getDigestLength());
    String body = cipherText.substring(HmacFacade.getDigestLength());
    // The HMAC is taken over the lowercased body with state.key and compared to the MAC
    // case-insensitively.
    if (!asHexString(HmacFacade.hmac(body.toLowerCase(), this.state.key, 16)).equalsIgnoreCase(mac))
      return null;
    Arrays.fill(decryptBuffer, (byte)0);
    byte[] encrypted = toByteArray(body);
    byte[] block = new byte[16];
    // Each 32 hex characters form one 16-byte block, and each block yields one key value.
    int blockCount = body.length() / 32;
    int index = 0;
    while (index < blockCount)
    {
      try
      {
        System.arraycopy(encrypted, index * 16, block, 0, 16);
        byte[] plain = new byte[16];
        if (Global.useModule == 0)
          this.cipher.decryptBlock(emptyKey, block, 16, plain);
        else if (Global.useModule == 1)
          plain = CMVP_Wrapper.getInstance().decryptData(block, 16, this.state.key);
        // Both header bytes zero give -1 and -1; this variant treats that as failure and returns
        // null.
        int keypadType = plain[0] - 1;
        int keyIndex = plain[1] - 1;
        if ((keypadType == -1) && (keyIndex == -1))
          return null;
        // Look up the scrambled key code in the table of the keypad type
        int keyCode;
        // Types 4 to 9 select a table; any other type gives keyCode 0, and DEC_WORD(0) is 0. An
        // index outside the table throws, and the catch returns null.
        switch (keypadType)
        {
        case 4:
          keyCode = TransKeyActivity.keypadType4Codes[keyIndex];
          break;
        case 5:
          keyCode = TransKeyActivity.keypadType5Codes[keyIndex];
          break;
        case 6:
          keyCode = TransKeyActivity.keypadType6Codes[keyIndex];
          break;
        case 7:
          keyCode = TransKeyActivity.keypadType7Codes[keyIndex];
          break;
        case 8:
          keyCode = TransKeyActivity.keypadType8Codes[keyIndex];
          break;
        case 9:
          keyCode = TransKeyActivity.keypadType9Codes[keyIndex];
          break;
        default:
          keyCode = 0;
          break;
        }
        // Only the low byte of the decoded 16-bit word is kept.
        decryptBuffer[index] = ((byte)DEC_WORD(keyCode));
        plain[0] = 0;
        plain[1] = 0;
        index++;
      }
      catch (Exception e)
      {
        return null;
      }
    }
    // Rounds up to a whole number of 16-byte blocks: 5 becomes 16 and 20 becomes 32. The extra
    // bytes stay zero because the buffer was cleared at the start.
    if (blockCount % 16 != 0)
      blockCount = blockCount / 16 * 16 + 16;
    byte[] output = new byte[blockCount];
    // Rekeys from state.key before encrypting the decoded values.
    this.cipher.setKey(getSecureKey());
    byte[] plainCopy = new byte[blockCount];
    System.arraycopy(decryptBuffer, 0, plainCopy, 0, blockCount);
    this.cipher.encryptBlocks(emptyKey, decryptBuffer, blockCount, output);
    Arrays.fill(plainCopy, (byte)0);
    Arrays.fill(decryptBuffer, (byte)0);
    Arrays.fill(decryptBuffer, (byte)0);
    // Returns the re-encrypted values as lowercase hex.
    return toHexString(output);
  }

  private static String toHexPair(byte value)
  {
    // High nibble first, so byte -1 (0xFF) gives "ff"; the >>> on the widened int is masked back
    // to four bits.
    char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    char[] pair = new char[2];
    pair[0] = digits[(0xF & value >>> 4)];
    pair[1] = digits[(value & 0xF)];
    return new String(pair);
  }

  /**
   * An empty array gives an empty string.
   */
  static String toHexString(byte[] bytes)
  {
    String hex = "";
    for (int i = 0; ; i++)
    {
      if (i >= bytes.length)
        return hex;
      hex = new StringBuilder().insert(0, hex).append(toHexPair(bytes[i])).toString();
    }
  }

  public boolean getDecryptCipherDataEx(String cipherText, byte[] output)
  {
    // Uses the same length, layout and MAC rules as getPBKDF2DataEncryptCipherDataEx, but logs and
    // returns false instead of null.
    if ((cipherText == null) || (cipherText.length() < 72) || (cipherText.length() % 32 != HmacFacade.getDigestLength() % 32))
    {
      DebugLog.debug(ConstantDecoder.decode(""), StringCipher.decode(""));
      return false;
    }
    String mac = cipherText.substring(0, HmacFacade.getDigestLength());
    String body = cipherText.substring(HmacFacade.getDigestLength());
    byte[] expectedMac = HmacFacade.hmac(body.toLowerCase(), this.state.key, 16);
    if (!asHexString(expectedMac).equalsIgnoreCase(mac))
    {
      DebugLog.debug(ConstantDecoder.decode(""), StringCipher.decode(""));
      return false;
    }
    // Once the MAC matches, the body is decoded into the caller's array.
    return getDecryptCipherData(body, output);
  }

  public boolean getDecryptCipherDataExWithPadding(String cipherText, byte[] output)
  {
    if ((cipherText == null) || (cipherText.length() < 72) || (cipherText.length() % 32 != HmacFacade.getDigestLength() % 32))
      return false;
    String mac = cipherText.substring(0, HmacFacade.getDigestLength());
    String body = cipherText.substring(HmacFacade.getDigestLength());
    byte[] expectedMac = HmacFacade.hmac(body.toLowerCase(), this.state.key, 16);
    // Same as getDecryptCipherDataEx, without the debug logging.
    return asHexString(expectedMac).equalsIgnoreCase(mac)?getDecryptCipherData(body, output):false;
  }

  public String getPBKDF2DataEncryptCipherDataExWithPadding(String cipherText)
  {
    // Uses the same checks as getPBKDF2DataEncryptCipherDataEx. Here a zero block ends decoding
    // instead of failing it.
    if ((cipherText == null) || (cipherText.length() < 72) || (cipherText.length() % 32 != HmacFacade.getDigestLength() % 32))
      return null;
    String mac = cipherText.substring(0, HmacFacade.getDigestLength());
    String body = cipherText.substring(HmacFacade.getDigestLength());
    if (!asHexString(HmacFacade.hmac(body.toLowerCase(), this.state.key, 16)).equalsIgnoreCase(mac))
      return null;
    Arrays.fill(decryptBuffer, (byte)0);
    byte[] encrypted = toByteArray(body);
    byte[] block = new byte[16];
    int blockCount = body.length() / 32;
    int count = 0;
    while (count < blockCount)
    {
      try
      {
        System.arraycopy(encrypted, count * 16, block, 0, 16);
        byte[] plain = new byte[16];
        if (Global.useModule == 0)
          this.cipher.decryptBlock(emptyKey, block, 16, plain);
        else if (Global.useModule == 1)
          plain = CMVP_Wrapper.getInstance().decryptData(block, 16, this.state.key);
        int keypadType = plain[0] - 1;
        int keyIndex = plain[1] - 1;
        // A zeroed block marks the start of the padding
        if ((keypadType == -1) && (keyIndex == -1))
          break;
        int keyCode;
        switch (keypadType)
        {
        case 4:
          keyCode = TransKeyActivity.keypadType4Codes[keyIndex];
          break;
        case 5:
          keyCode = TransKeyActivity.keypadType5Codes[keyIndex];
          break;
        case 6:
          keyCode = TransKeyActivity.keypadType6Codes[keyIndex];
          break;
        case 7:
          keyCode = TransKeyActivity.keypadType7Codes[keyIndex];
          break;
        case 8:
          keyCode = TransKeyActivity.keypadType8Codes[keyIndex];
          break;
        case 9:
          keyCode = TransKeyActivity.keypadType9Codes[keyIndex];
          break;
        default:
          keyCode = 0;
          break;
        }
        decryptBuffer[count] = ((byte)DEC_WORD(keyCode));
        plain[0] = 0;
        plain[1] = 0;
        count++;
      }
      catch (Exception e)
      {
        return null;
      }
    }
    // With 3 values decoded before the zero block, count becomes 16; if the first block is zero,
    // count stays 0.
    if (count % 16 != 0)
      count = count / 16 * 16 + 16;
    byte[] output = new byte[count];
    this.cipher.setKey(getSecureKey());
    byte[] plainCopy = new byte[count];
    System.arraycopy(decryptBuffer, 0, plainCopy, 0, count);
    this.cipher.encryptBlocks(emptyKey, decryptBuffer, count, output);
    Arrays.fill(plainCopy, (byte)0);
    Arrays.fill(decryptBuffer, (byte)0);
    return toHexString(output);
  }

  public String getPBKDF2DataEncryptCipherData(String cipherText)
  {
    // No MAC: the whole string is ciphertext, at least one 32-character block long, and a multiple
    // of 32 characters.
    if ((cipherText == null) || (cipherText.length() < 32) || (cipherText.length() % 32 != 0))
      return null;
    Arrays.fill(decryptBuffer, (byte)0);
    byte[] encrypted = toByteArray(cipherText);
    byte[] block = new byte[16];
    int blockCount = cipherText.length() / 32;
    int index = 0;
    while (index < blockCount)
    {
      try
      {
        System.arraycopy(encrypted, index * 16, block, 0, 16);
        byte[] plain = new byte[16];
        if (Global.useModule == 0)
          this.cipher.decryptBlock(emptyKey, block, 16, plain);
        else if (Global.useModule == 1)
          plain = CMVP_Wrapper.getInstance().decryptData(block, 16, this.state.key);
        int keypadType = plain[0] - 1;
        int keyIndex = plain[1] - 1;
        // A zero block is treated as failure, as in the Ex variant.
        if ((keypadType == -1) && (keyIndex == -1))
          return null;
        int keyCode;
        switch (keypadType)
        {
        case 4:
          keyCode = TransKeyActivity.keypadType4Codes[keyIndex];
          break;
        case 5:
          keyCode = TransKeyActivity.keypadType5Codes[keyIndex];
          break;
        case 6:
          keyCode = TransKeyActivity.keypadType6Codes[keyIndex];
          break;
        case 7:
          keyCode = TransKeyActivity.keypadType7Codes[keyIndex];
          break;
        case 8:
          keyCode = TransKeyActivity.keypadType8Codes[keyIndex];
          break;
        case 9:
          keyCode = TransKeyActivity.keypadType9Codes[keyIndex];
          break;
        default:
          keyCode = 0;
          break;
        }
        decryptBuffer[index] = ((byte)DEC_WORD(keyCode));
        plain[0] = 0;
        plain[1] = 0;
        index++;
      }
      catch (Exception e)
      {
        return null;
      }
    }
    if (blockCount % 16 != 0)
      blockCount = blockCount / 16 * 16 + 16;
    byte[] output = new byte[blockCount];
    this.cipher.setKey(getSecureKey());
    byte[] plainCopy = new byte[blockCount];
    System.arraycopy(decryptBuffer, 0, plainCopy, 0, blockCount);
    this.cipher.encryptBlocks(emptyKey, decryptBuffer, blockCount, output);
    Arrays.fill(plainCopy, (byte)0);
    Arrays.fill(decryptBuffer, (byte)0);
    return toHexString(output);
  }

  // Decodes a scrambled 16-bit key code
  public static int DEC_WORD(int word)
  {
    // Reverses the nibbles, then permutes the bytes; restoreWord applies the inverse steps in
    // reverse order. Example: 0x0001 becomes 0x1000, and its high byte 0x10 permuted twice becomes
    // 0x04 and then 0x20. The result is 0x0020.
    int swapped = swapNibbles(word);
    int permuted = permuteWordForward(swapped);
    return 0xFFFF & permuted;
  }

  public static String decryptSecureData(String secureData)
  {
    // Returns an empty string on every failure path.
    if ((secureData == null) || (secureData.length() < 32) || (secureData.length() % 32 != 0))
      return "";
    // The first 8 hex characters form a 4-byte header, compared as a platform-charset String
    // against a decoded constant.
    byte[] header = toByteArray(secureData.substring(0, 8));
    if (!new String(header).equalsIgnoreCase(ConstantDecoder.decode("")))
    {
      System.out.println(StringCipher.decode(""));
      return "";
    }
    // Hex characters 8 to 63 give a 28-byte key; the remainder is the ciphertext body.
    byte[] key = toByteArray(secureData.substring(8, 64));
    String body = secureData.substring(64);
    TransKeyCipher transKeyCipher = new TransKeyCipher("");
    transKeyCipher.setSecureKey(key);
    return transKeyCipher.getDecryptCipherDataOld(body);
  }

  public String getDecryptCipherDataOld(String cipherText)
  {
    // Produces one char per block from the full 16-bit decoded word. It has no zero-block
    // terminator: such a block falls to the default case and adds char 0.
    if ((cipherText == null) || (cipherText.length() < 32) || (cipherText.length() % 32 != 0))
      return "";
    byte[] encrypted = toByteArray(cipherText);
    byte[] block = new byte[16];
    int blockCount = cipherText.length() / 32;
    String result = "";
    int index = 0;
    while (index < blockCount)
    {
      try
      {
        System.arraycopy(encrypted, index * 16, block, 0, 16);
        byte[] plain = new byte[16];
        if (Global.useModule == 0)
          this.cipher.decryptBlock(emptyKey, block, 16, plain);
        else if (Global.useModule == 1)
          plain = CMVP_Wrapper.getInstance().decryptData(block, 16, this.state.key);
        int keypadType = plain[0] - 1;
        int keyIndex = plain[1] - 1;
        int keyCode;
        switch (keypadType)
        {
        case 4:
          keyCode = TransKeyActivity.keypadType4Codes[keyIndex];
          break;
        case 5:
          keyCode = TransKeyActivity.keypadType5Codes[keyIndex];
          break;
        case 6:
          keyCode = TransKeyActivity.keypadType6Codes[keyIndex];
          break;
        case 7:
          keyCode = TransKeyActivity.keypadType7Codes[keyIndex];
          break;
        case 8:
          keyCode = TransKeyActivity.keypadType8Codes[keyIndex];
          break;
        case 9:
          keyCode = TransKeyActivity.keypadType9Codes[keyIndex];
          break;
        default:
          keyCode = 0;
          break;
        }
        char c = (char)DEC_WORD(keyCode);
        // Appends c to the end of result.
        result = new StringBuilder().insert(0, result).append(c).toString();
        index++;
      }
      catch (Exception e)
      {
        return "";
      }
    }
    return result;
  }

  public boolean getDecryptCipherData(String cipherText, byte[] output)
  {
    // Writes one byte per ordinary block into the caller's array from index 0 and returns true on
    // success. An array too short for the values throws inside the try, and the method returns
    // false.
    if ((cipherText == null) || (cipherText.length() < 32) || (cipherText.length() % 32 != 0))
      return false;
    byte[] encrypted = toByteArray(cipherText);
    byte[] block = new byte[16];
    int blockCount = cipherText.length() / 32;
    int outputIndex = 0;
    for (int k = 0; k < blockCount; k++)
    {
      try
      {
        System.arraycopy(encrypted, k * 16, block, 0, 16);
        byte[] plain = new byte[16];
        if (Global.useModule == 0)
          this.cipher.decryptBlock(emptyKey, block, 16, plain);
        else if (Global.useModule == 1)
          plain = CMVP_Wrapper.getInstance().decryptData(block, 16, this.state.key);
        int keypadType = plain[0] - 1;
        int keyIndex = plain[1] - 1;
        // A zero header ends the data early with success; the remaining blocks are not read.
        if ((keypadType == -1) && (keyIndex == -1))
          return true;
        // Header bytes of 0xFF give -2 and -2; such a block is skipped and writes nothing.
        if ((keypadType == -2) && (keyIndex == -2))
        {
          plain[0] = 0;
          plain[1] = 0;
          Arrays.fill(plain, (byte)0);
          Arrays.fill(block, (byte)0);
        }
        else
        {
          int keyCode;
          switch (keypadType)
          {
          case 4:
            keyCode = TransKeyActivity.keypadType4Codes[keyIndex];
            break;
          case 5:
            keyCode = TransKeyActivity.keypadType5Codes[keyIndex];
            break;
          case 6:
            keyCode = TransKeyActivity.keypadType6Codes[keyIndex];
            break;
          case 7:
            keyCode = TransKeyActivity.keypadType7Codes[keyIndex];
            break;
          case 8:
            keyCode = TransKeyActivity.keypadType8Codes[keyIndex];
            break;
          case 9:
            keyCode = TransKeyActivity.keypadType9Codes[keyIndex];
            break;
          // Only this method handles keypad type 10.
          case 10:
            keyCode = TransKeyActivity.keypadType10Codes[keyIndex];
            break;
          default:
            keyCode = 0;
            break;
          }
          output[outputIndex] = ((byte)DEC_WORD(keyCode));
          plain[0] = 0;
          plain[1] = 0;
          // Each decrypted and encrypted block copy is zeroed once it has been used.
          Arrays.fill(plain, (byte)0);
          Arrays.fill(block, (byte)0);
          outputIndex++;
        }
      }
      catch (Exception e)
      {
        if (Global.debug)
          e.printStackTrace();
        return false;
      }
    }
    return true;
  }

  public byte[] decryptData(byte[] data, int length)
  {
    // Mirrors encryptData: mode 0 decrypts with BlockCipher, mode 1 returns CMVP_Wrapper's result,
    // and other modes return zeros.
    byte[] output = new byte[16];
    if (Global.useModule == 0)
      this.cipher.decryptBlock(emptyKey, data, length, output);
    while (Global.useModule != 1)
      return output;
    return CMVP_Wrapper.getInstance().decryptData(data, length, this.state.key);
  }

  static int permuteWordForward(int word)
  {
    // Applies the byte permutation twice to each byte and swaps the bytes: the low byte moves to
    // the high position and the high byte to the low.
    int i = permuteByteForward(word);
    int j = permuteByteForward(i);
    int k = j << 8;
    int m = permuteByteForward(word >> 8);
    int n = permuteByteForward(m);
    return k | n & 0xFFFF;
  }

  static int permuteWordInverse(int word)
  {
    // Applies the inverse byte permutation twice per byte with the same byte swap, so it undoes
    // permuteWordForward on 16-bit values.
    int i = permuteByteInverse(word);
    int j = permuteByteInverse(i);
    int k = j << 8;
    int m = permuteByteInverse(word >> 8);
    int n = permuteByteInverse(m);
    return k | n & 0xFFFF;
  }

  static int restoreWord(int word)
  {
    // Undoes DEC_WORD, since swapNibbles is its own inverse: restoreWord(0x0020) gives 0x0001.
    return swapNibbles(permuteWordInverse(word)) & 0xFFFF;
  }

  // Reverses the order of the four nibbles of a 16-bit word
  static int swapNibbles(int word)
  {
    // Nibbles 0 and 3 trade places, and so do 1 and 2, so 0x1234 becomes 0x4321.
    return (0xF000 & word) >> 12 | (word & 0xF0) << 4 | (word & 0xF) << 12 | (word & 0xF00) >> 4 & 0xFFFF;
  }

  static int permuteByteForward(int value)
  {
    // Moves bits 4-5 to 2-3, bits 6-7 to 0-1, bit 3 to 6, bits 1-2 to 4-5 and bit 0 to 7. Only the
    // low byte of the input counts.
    return ((0x30 & value) >> 2 | (0xC0 & value) >> 6 | (value & 0x8) << 3 | (value & 0x6) << 3 | (value & 0x1) << 7) & 0xFF;
  }

  static int permuteByteInverse(int value)
  {
    // Reverses every move of permuteByteForward, bit by bit.
    return ((value & 0x3) << 6 | (value & 0xC) << 2 | (0x30 & value) >> 3 | (0x40 & value) >> 3 | (value & 0x80) >> 7) & 0xFF;
  }
}
