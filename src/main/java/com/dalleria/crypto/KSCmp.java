/*
 * Runs certificate issuance, key recovery and certificate update exchanges with a CA over a TCP
 * connection. The native KSNative singleton builds and parses every protocol message, and this
 * class only moves the bytes. The entry points (issue, issueWithExKeypair, update and
 * updateWithExkeypair_init) first initialise a native context and open a KSNet connection kept in
 * a field. They then alternate native steps with writeMessage and readMessage, copying each step's
 * output out of a fixed-size buffer by the length that the native call returns, and treating any
 * negative native result as an error. After the native final step, a result of NEW or RECOVERY
 * selects saveCert or saveKmCert, which pull the issued material from the native context and hand
 * it to RSKSWCertManager; cmpInitCtx then resets the native state.
 */
package com.dalleria.crypto;

import android.content.Context;

import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public final class KSCmp {
	/**
	 * Set by requestCert, update and updateWithExkeypair_init before any message is sent, because
	 * writeMessage checks it on every send and refuses unknown CA codes.
	 */
	private int caType;
	/**
	 * Opened by requestCert, update or updateWithExkeypair_init; readMessage, writeMessage,
	 * sendPKIMessage, recvPKIMessage and updateWithExkeypair_final all use it as already open, so
	 * one of those three must run first.
	 */
	private KSNet connection;
	/**
	 * Filled by saveCert and saveKmCert with the key bytes fetched from the native context after a
	 * successful final step.
	 */
	public byte[] key;
	/**
	 * These three are filled only by saveCert and saveKmCert; kmCert and kmKey are set only on the
	 * RECOVERY path.
	 */
	private byte[] userCert;
	private byte[] kmCert;
	private byte[] kmKey;
	public String certPath;
	RSKSWCertManager certManager;
	
	public static int BIO = 4096;
	public static int BIO_FINGERPRINT = 4128;
	
	
	/**
	 * Fills the static cmpBodyType table with one label per body type constant, built from decoded
	 * strings. Because the table is static, every new instance puts the same twelve keys again and
	 * overwrites the earlier values rather than adding entries.
	 */
	public KSCmp()
	{
		certManager=null;
		String otag = "";
		otag += KSSha1.decodeString("");
		cmpBodyType.put(CMP_BODYTYPE_IR, otag + KSSha1.decodeString(""));
		cmpBodyType.put(CMP_BODYTYPE_IP, otag + KSSha1.decodeString(""));
		cmpBodyType.put(CMP_BODYTYPE_KUR, otag + KSSha1.decodeString(""));
		cmpBodyType.put(CMP_BODYTYPE_KUP, otag + KSSha1.decodeString(""));
		cmpBodyType.put(CMP_BODYTYPE_KRR, otag + KSSha1.decodeString(""));
		cmpBodyType.put(CMP_BODYTYPE_KRP, otag + KSSha1.decodeString(""));
		cmpBodyType.put(CMP_BODYTYPE_RR, otag + KSSha1.decodeString(""));
		cmpBodyType.put(CMP_BODYTYPE_RP, otag + KSSha1.decodeString(""));
		cmpBodyType.put(CMP_BODYTYPE_CONF, otag + KSSha1.decodeString(""));
		cmpBodyType.put(CMP_BODYTYPE_GENM, otag + KSSha1.decodeString(""));
		cmpBodyType.put(CMP_BODYTYPE_GENP, otag + KSSha1.decodeString(""));
		cmpBodyType.put(CMP_BODYTYPE_ERROR, otag + KSSha1.decodeString(""));
		otag = null;
	}
	
	/**
	 * Rejects a null or empty key with error -8002 before calling native code. The native call
	 * writes into a 4096-byte scratch buffer and returns the count used, and only that many bytes
	 * are copied into the exact-length result.
	 */
	public byte[] cmpSubjectPublicKeyInfo(byte[] publicKey) throws RSKSWException {
		byte[] retval			= new byte[4096];
		int result				= 0;
		
		if(publicKey == null || publicKey.length == 0)
			throw new RSKSWException(-8002);
		
		result = KSNative.getInstance().SubjectPublicKeyInfo(retval, publicKey, publicKey.length);
		
		byte[] SubjectPublicKeyInfo = new byte[result];
		System.arraycopy(retval, 0, SubjectPublicKeyInfo, 0, result);
		
		return SubjectPublicKeyInfo;
	}
	
	/**
	 * Uses the same pattern as cmpSubjectPublicKeyInfo: -8002 on null or empty input, a 4096-byte
	 * native scratch buffer, and a copy trimmed to the returned length.
	 */
	public byte[] cmpPOPOSignSrc(byte[] SubjectPublicKeyInfo) throws RSKSWException {
		byte[] retval		= new byte[4096];
		int result			= 0;
		
		if(SubjectPublicKeyInfo == null || SubjectPublicKeyInfo.length == 0)
			throw new RSKSWException(-8002);
		
		result = KSNative.getInstance().cmpPOPOSignSrc(retval, SubjectPublicKeyInfo, SubjectPublicKeyInfo.length);

		byte[] POPOSignSrc = new byte[result];
		System.arraycopy(retval, 0, POPOSignSrc, 0, result);
		
		return POPOSignSrc;		
	}

	public static final int CMP_CA_YESSIGN				= 200;
	public static final int CMP_CA_SIGNGATE				= 400;
	public static final int CMP_CA_SIGNKOREA			= 300;
	public static final int CMP_CA_SIGNKOREA_4BANK		= 310;
	public static final int CMP_CA_INITECH				= 600;
	
	/**
	 * These are compared with the value returned by the native final step; 1 leads to saveCert and
	 * 2 to saveKmCert.
	 */
	public static final int NEW							= 1;
	public static final int RECOVERY					= 2;
	
	
	
	/**
	 * These body type codes are passed to the native send and receive calls and are also the keys
	 * of cmpBodyType, used to label error messages.
	 */
	public static final int CMP_BODYTYPE_IR 	= 0;
	public static final int CMP_BODYTYPE_IP 	= 1;
	public static final int CMP_BODYTYPE_KUR	= 7;
	public static final int CMP_BODYTYPE_KUP	= 8;
	public static final int CMP_BODYTYPE_KRR	= 9;
	public static final int CMP_BODYTYPE_KRP	= 10;
	public static final int CMP_BODYTYPE_RR		= 11;
	public static final int CMP_BODYTYPE_RP		= 12;	
	public static final int CMP_BODYTYPE_CONF	= 19; 
	public static final int CMP_BODYTYPE_GENM	= 21; 
	public static final int CMP_BODYTYPE_GENP	= 22; 	
	public static final int CMP_BODYTYPE_ERROR	= 23; 

	/**
	 * writeMessage always sends flag 0, and readMessage reads the flag byte of incoming frames
	 * without examining its value.
	 */
	public static final byte CMP_TCPFLAG_PKIMSG			= 0;
	public static final byte CMP_TCPFLAG_POLLREP			= 1;
	public static final byte CMP_TCPFLAG_POLLREQ			= 2;
	public static final byte CMP_TCPFLAG_NEGPOLLREP		= 3;
	public static final byte CMP_TCPFLAG_PARTIALMSGREP		= 4;
	public static final byte CMP_TCPFLAG_FINALMSGREP		= 5;
	public static final byte CMP_TCPFLAG_ERRORMSGREP		= 6;
	
	private int lastError;
	
	/**
	 * Shared by all instances. Its keys are autoboxed Integer body type codes, so a lookup with an
	 * int finds the entry put by the constructor.
	 */
	public static Hashtable cmpBodyType = new Hashtable();
	
	// Frame: 4-byte big-endian length (counting the flag byte), 1 flag byte, then the message body.
	private byte[] readMessage() throws RSKSWException, IOException {
		// One readFully of five bytes consumes both the 4-byte length and the flag byte, so the
		// second read starts exactly at the body.
		byte[] buffer = null;
		byte[] previousReadCache = new byte[5];
		connection.readFully(previousReadCache);		
		
		// Each byte is sign-extended when shifted, and the mask keeps only its own 8 bits. For
		// example, a last byte of 0x80 is -128 as a Java byte, but & 0xff turns it into 128.
		int dwLength = (previousReadCache[0] << 24  & 0xff000000 ) | (previousReadCache[1] << 16 & 0x00ff0000) | (previousReadCache[2] << 8 & 0x0000ff00) | (previousReadCache[3] & 0x000000ff);
		
		
		// The length includes the flag byte, so 1 is the smallest legal value (an empty body), and
		// anything above 32768 is refused before allocating.
		if (dwLength < 1 || dwLength > 1024*32) {
			throw new RSKSWException( KSSha1.decodeString("") +String.valueOf(dwLength));
		}
		
		// For example, header bytes 00 00 00 11 give dwLength 17, so 16 body bytes are read.
		buffer = new byte[dwLength - 1];
		connection.readFully(buffer);		
		
		return buffer;
	}

	/**
	 * Builds a frame with the same layout readMessage expects and sends it only when caType is one
	 * of the accepted CA codes.
	 */
	private void writeMessage(byte[] value) throws RSKSWException, IOException {
		final byte FLAG_VALUE = 0x00;
		final int CMP_PROTOCOL_LENGTH = 5;
		
		byte[] previousReadCache = new byte[CMP_PROTOCOL_LENGTH];
		byte[] buf = new byte[CMP_PROTOCOL_LENGTH + value.length];
		
		// The length counts the flag byte. For example, a 300-byte body gives 301 = 0x12D, sent as
		// 00 00 01 2D followed by flag 00.
		int dwLength = value.length + 1;
		
		// The accepted codes are 200, 400, 600 and any value from 300 to 399.
		if ( caType == CMP_CA_YESSIGN ||
			 caType == CMP_CA_SIGNGATE || 
			 IS_SIGNKOREA(caType) ||
			 caType == CMP_CA_INITECH) {			
			
			previousReadCache[0] = (byte)((dwLength >>> 24) & 0xff);
			previousReadCache[1] = (byte)((dwLength >>> 16) & 0xff);
			previousReadCache[2] = (byte)((dwLength >>>  8) & 0xff);
			previousReadCache[3] = (byte)(dwLength & 0xff);

			previousReadCache[4] = FLAG_VALUE;			
			
			System.arraycopy(previousReadCache, 0, buf, 0, CMP_PROTOCOL_LENGTH);		
			System.arraycopy(value, 0, buf, CMP_PROTOCOL_LENGTH, value.length);
			
			// Header and body go out in a single write call from one combined buffer.
			connection.write(buf);		
		}
		else {
			// Any other caType value throws before anything is written to the connection.
			throw new RSKSWException(KSSha1.decodeString("") +String.valueOf(caType));
		}
	}
	
	
	/**
	 * Returns an empty table on success and two entries on failure: either the native code with
	 * its message, or the transport error text.
	 */
	public Hashtable sendPKIMessage(int bodyType) {

		int result = 0;
		byte[] act_msg1	= new byte[1024 * 6];
            
		Hashtable err = new Hashtable();
		// The native side builds the message for bodyType into a 6144-byte buffer and returns its
		// length, or a negative error code.
		result = KSNative.getInstance().cmp_PKIMessage(act_msg1, bodyType);
		
		if(result < 0) {
			err.put(KSSha1.decodeString(""), Integer.toString(result));
			// cmpBodyType.get with an unknown bodyType yields null, which string concatenation
			// turns into the text "null" in the header.
			err.put(KSSha1.decodeString(""), cmpErrMsg(result, ((String)cmpBodyType.get(bodyType))+KSSha1.decodeString("")));
			return err;
		}
		
		byte[] out = new byte[result];
		System.arraycopy(act_msg1, 0, out, 0, result);
		
		try {
			writeMessage(out);
		} catch (IOException e) {
			RSKSWLog.printStackTrace(e);
			err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			err.put(KSSha1.decodeString(""), e.getMessage());
			return err;
		} catch (RSKSWException e) {
			RSKSWLog.printStackTrace(e);
			err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			err.put(KSSha1.decodeString(""), e.getMessage());
			return err;
		}
		
		return err;
	}

	/**
	 * Reads one framed message and passes its body to native parsing for the expected bodyType; an
	 * empty table means success.
	 */
	public Hashtable recvPKIMessage(int bodyType) {		
		int result = 0;
		byte[] msgBuf = null;

		Hashtable err = new Hashtable();
		
		try {
			msgBuf = readMessage();

		} catch (IOException e) {
			RSKSWLog.printStackTrace(e);
			err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			err.put(KSSha1.decodeString(""), e.getMessage());
			return err;
		} catch (RSKSWException e) {
			RSKSWLog.printStackTrace(e);
			err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			err.put(KSSha1.decodeString(""), e.getMessage());
			return err;
		}		
		
		// The received body is handed over with its exact length, because readMessage has already
		// stripped the header and flag.
		result = KSNative.getInstance().cmp_dPKIMessage(msgBuf, msgBuf.length, bodyType);
		
		if(result < 0) {
			err.put(KSSha1.decodeString(""), Integer.toString(result));
			err.put(KSSha1.decodeString(""), cmpErrMsg(result, ((String)cmpBodyType.get(bodyType))+KSSha1.decodeString("")));
		}
		
		return err;
	}
	
	/**
	 * Closes the connection and returns a two-entry error table; if closing fails, a decoded
	 * suffix is appended to both the code and the description.
	 */
	private Hashtable closeWithError(String errCode, String errDesc) {
		Hashtable err = new Hashtable();
		try {
			connection.close();
			err.put(KSSha1.decodeString(""), errCode);
			err.put(KSSha1.decodeString(""), errDesc);
		} catch (KSNetException e1) {
			RSKSWLog.printStackTrace(e1);
			err.put(KSSha1.decodeString(""), errCode+KSSha1.decodeString(""));
			err.put(KSSha1.decodeString(""), errDesc+KSSha1.decodeString(""));
		}
		return err;
	}
	

	
	/**
	 * Runs the issuance exchange in three rounds. Native init is followed by a connection, then:
	 * step 1 is written and a reply is read, step 2 consumes that reply and is written and
	 * answered, and step 3 consumes the second reply and is written. Every failure after the
	 * connection opens goes through closeWithError.
	 */
	private Hashtable requestCert(String id, String pwd, byte[] cmpData, String hostname,
										int port, int caType, byte[] initCert, byte[] initCertKey, int certKind, int dwOption, Context pCtx)
	{
		Hashtable requestCert = new Hashtable();		
			
		byte[] act_msg1	= new byte[1024 * 3];
		
		int lengthw;
		
		// Stored before any writeMessage, because writeMessage checks this field.
		this.caType = caType;
		
		// A null initCert or initCertKey is passed with length 0.
		int result = KSNative.getInstance().cmpIssueInit(
			id,
			pwd,
			caType,
	
			initCert,
			(initCert != null)? initCert.length : 0,
			initCertKey,
			(initCertKey != null)? initCertKey.length : 0,
	
			certKind,
			dwOption);
	
		if(result < 0) {
			requestCert.put(KSSha1.decodeString(""), Integer.toString(result));
			requestCert.put(KSSha1.decodeString(""), cmpErrMsg(result, KSSha1.decodeString("")));
			return requestCert;
		}

		// The connection is opened only after native init succeeds, so an init failure returns
		// with nothing to close.
		try {
			connection = new KSNet(hostname, port);
		} catch (KSNetException e) {
			requestCert.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			requestCert.put(KSSha1.decodeString(""), e.getMessage());
			return requestCert;
		}
		
		
		
		
		
		byte[] act_msg1_fin	= null;
		byte[] recvMsg1		= null;
		
		// act_msg1 (3072 bytes) is the output buffer for all three native steps. Each step
		// overwrites its start, and only the returned length is copied out.
		lengthw = KSNative.getInstance().cmpIssue1(act_msg1);
		if (lengthw < 0){
			requestCert = closeWithError(Integer.toString(lengthw), cmpErrMsg(lengthw, KSSha1.decodeString("")));
			return requestCert;
		}

		act_msg1_fin = new byte[lengthw];
		System.arraycopy(act_msg1, 0, act_msg1_fin, 0, lengthw);


		try {
			writeMessage(act_msg1_fin);
		} catch (IOException e) {
			RSKSWLog.printStackTrace(e);
			requestCert = closeWithError(KSSha1.decodeString(""), e.getMessage());
			return requestCert;
		} catch (RSKSWException e) {
			requestCert = closeWithError(KSSha1.decodeString(""), e.getMessage());
			return requestCert;
		}

		try {
			recvMsg1 = readMessage();
		} catch (IOException e) {
			RSKSWLog.printStackTrace(e);
			requestCert = closeWithError(KSSha1.decodeString(""), e.getMessage());
			return requestCert;
		} catch (RSKSWException e) {
			requestCert = closeWithError(KSSha1.decodeString(""), e.getMessage());
			return requestCert;
		}
		
		
		
		
		byte[] act_msg2_fin	= null;
		byte[] recvMsg2		= null;

		// cmpIssue2 takes the first server reply and writes the next outgoing message into the
		// same buffer.
		lengthw = KSNative.getInstance().cmpIssue2(act_msg1, recvMsg1, recvMsg1.length, dwOption);
		if (lengthw < 0) {
			requestCert = closeWithError(Integer.toString(lengthw), cmpErrMsg(lengthw, KSSha1.decodeString("")));
			return requestCert;
		}
		
		act_msg2_fin = new byte[lengthw];
		System.arraycopy(act_msg1, 0, act_msg2_fin, 0, lengthw);
		
		try {
			writeMessage(act_msg2_fin);
		} catch (IOException e) {
			RSKSWLog.printStackTrace(e);
			requestCert = closeWithError(KSSha1.decodeString(""), e.getMessage());
			return requestCert;
		} catch (RSKSWException e) {
			requestCert = closeWithError(KSSha1.decodeString(""), e.getMessage());
			return requestCert;
		}
		
        		
		try {
			recvMsg2 = readMessage();
		} catch (IOException e) {
			RSKSWLog.printStackTrace(e);
			requestCert = closeWithError(KSSha1.decodeString(""), e.getMessage());
			return requestCert;
		} catch (RSKSWException e) {
			requestCert = closeWithError(KSSha1.decodeString(""), e.getMessage());
			return requestCert;
		}  		
		

		

		// cmpIssue3 consumes the second reply. Its output is the last message sent in this
		// exchange; no third reply is read.
		lengthw = KSNative.getInstance().cmpIssue3(act_msg1, recvMsg2, recvMsg2.length, dwOption);
		if (lengthw < 0){
			requestCert = closeWithError(Integer.toString(lengthw), cmpErrMsg(lengthw, KSSha1.decodeString("")));
			return requestCert;
		}

		byte[] result3Writes = new byte[lengthw];
		System.arraycopy(act_msg1, 0, result3Writes, 0, lengthw);


		try {
			writeMessage(result3Writes);
		} catch (IOException e) {
			RSKSWLog.printStackTrace(e);
			requestCert = closeWithError(KSSha1.decodeString(""), e.getMessage());
			return requestCert;
		} catch (RSKSWException e) {
			requestCert = closeWithError(KSSha1.decodeString(""), e.getMessage());
			return requestCert;
		}

		// When initCert has content, the method returns right after the third message, skipping
		// cmpFinal, saving and cmpInitCtx. The connection stays open in this branch.
		if (initCert != null && initCert.length > 0) {
			requestCert.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			requestCert.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			return requestCert;
		}
		
		// cmpData.length is read here, so this path requires cmpData to be non-null.
		result = KSNative.getInstance().cmpFinal(cmpData, cmpData.length, 0, null);
		
		if(result < 0) {
			return closeWithError(Integer.toString(result), cmpErrMsg(result, KSSha1.decodeString("")));
		}
		
        // The connection is closed before saving, because saveCert and saveKmCert only read from
        // the native context.
        try {
        	connection.close();
		} catch (KSNetException e) {
			RSKSWLog.printStackTrace(e);
			requestCert.put(KSSha1.decodeString(""), "");
			requestCert.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			return requestCert;
		}

        // Any result other than NEW or RECOVERY leaves requestCert as the table built so far.
        if(result == NEW)
        	requestCert = saveCert(pCtx);        
        else if(result == RECOVERY)
        	requestCert = saveKmCert(pCtx);
        
        // Must follow saveCert or saveKmCert, since both fetch the issued certificate and key from
        // the native context that this call resets.
        cmpInitCtx();
        
        // Reads the save outcome back and rewrites it, replacing both entries with decoded values
        // when the code matches the decoded success string.
        String err		= (String)requestCert.get(KSSha1.decodeString(""));
        String errDesc	= (String)requestCert.get(KSSha1.decodeString(""));
        if (err == null || !err.equals(KSSha1.decodeString("")))
        {
        	requestCert.put(KSSha1.decodeString(""), err);
        	requestCert.put(KSSha1.decodeString(""), errDesc);
            
            return requestCert;
        }

        requestCert.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
        requestCert.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
        
        return requestCert;
	}
	
	/**
	 * Runs the issuance exchange without initial certificate or key, so requestCert always reaches
	 * cmpFinal and the save step.
	 */
	public Hashtable issue(String id, String pwd, byte[] cmpData, String hostname,
			int port,int caType, int certKind, int dwOption, Context pCtx) 
	{
		return requestCert(id, pwd, cmpData, hostname, port, caType, null, null, certKind, dwOption, pCtx);
	}
	
	/**
	 * Returns the bytes the native side produces for protectionType, trimmed to the returned
	 * length; a negative result is thrown as RSKSWException with that code.
	 */
	public byte[] cmpPKIProtectionSrc(int protectionType) throws RSKSWException {
		byte[] retval = new byte[4096];
		int result = 0;
		
		result = KSNative.getInstance().cmp_PKIProtectionSrc(retval, protectionType);
		
		if(result < 0) {
			throw new RSKSWException(result);
		}
		
		byte[] PKIProtectionSrc = new byte[result];
		System.arraycopy(retval, 0, PKIProtectionSrc, 0, result);
		
		return PKIProtectionSrc;
	}
	
	/**
	 * Passes the bytes and their length to the native context; POPOSign must be non-null.
	 */
	public void cmpSetPOPOSign(byte[] POPOSign) {
		KSNative.getInstance().cmp_setPOPOSign(POPOSign, POPOSign.length);
	}

	/**
	 * Finishes an exchange begun by updateWithExkeypair_init on the connection it opened. A native
	 * failure returns before closing, and success appends the native result to the decoded code
	 * value.
	 */
	public Hashtable updateWithExkeypair_final() {
		Hashtable err = new Hashtable();
		
		int result = KSNative.getInstance().cmpFinal();
		
		if(result < 0) {
			err.put(KSSha1.decodeString(""), Integer.toString(result));
			err.put(KSSha1.decodeString(""), cmpErrMsg(result, KSSha1.decodeString("")));
			
			return err;
		}
		
        try {
        	connection.close();
		} catch (KSNetException e) {
			err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			return err;
		}
		err.put(KSSha1.decodeString(""), KSSha1.decodeString("")+result);
		err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
		
		return err;
	}
	
	/**
	 * Hands the bytes back to the native context for protectionType; the array must be non-null.
	 */
	public void cmpSetPKIProtectionSign(byte[] PKIProtectionSign, int protectionType) throws RSKSWException {
		KSNative.getInstance().cmp_setPKIProtectionSign(PKIProtectionSign, PKIProtectionSign.length, protectionType);
	}
	
	/**
	 * Passes null cmpData, so requestCert reaches cmpFinal (which reads cmpData.length) only when
	 * initCert is null or empty.
	 */
	public Hashtable issueWithExKeypair(String id, String pwd, String hostname, int port, int caType,
			byte[] initCert, byte[] initCertKey, int certKind, int dwOption, Context pCtx)
	{
		return requestCert(id, pwd, null, hostname, port, caType, initCert, initCertKey, certKind, dwOption, pCtx);
	}
	
	public void cmpInitCtx() {
		KSNative.getInstance().cmpInitCtx();
	}
	
	/**
	 * Returns a new 20-byte array filled by the native call.
	 */
	public byte[] random4Exkey() {
		byte[] stRandom = new byte[20];
		KSNative.getInstance().cmpGetRandom4Exkey(stRandom);
		
		return stRandom;
	}
	
	
	
	// SignKorea CA codes occupy the range 300..399
	public final static boolean		IS_SIGNKOREA(int caType)						{return caType >=  CMP_CA_SIGNKOREA && caType < CMP_CA_SIGNKOREA + 100;	}
	public static int DEFAULT;
	public int getLastError() {
		return lastError;
	}
	
	/**
	 * For codes that RSKSWException classifies as CMP errors, returns the native error text and
	 * ignores header. For other codes, it builds the text from decoded fragments, the number and
	 * header.
	 */
	public String cmpErrMsg(int err, String header)
	{
		String msg="";
		if ( RSKSWException.IS_RSKSW_CMP_ERR(err) ) {
			byte[] sz = new byte[1024];
			KSNative.getInstance().cmpGetErrMsg(sz);
			try {
				// trim removes leading and trailing characters at or below U+0020, such as NULs
				// from the unused tail of the 1024-byte buffer.
				msg = new String(sz,KSSha1.decodeString("")).trim();
			} catch (UnsupportedEncodingException e) {
				RSKSWLog.printStackTrace(e);
				msg = null;
			}
		} else {
			msg += KSSha1.decodeString("");
			msg += Integer.toString(err);
			msg += KSSha1.decodeString("");
			msg += header;
		}
		return msg;

	}
	
	/**
	 * Returns the native error text without checking any code, decoded from a 1024-byte buffer and
	 * trimmed as in cmpErrMsg.
	 */
	public String getCmpError() {
		byte[] sz = new byte[1024];
		KSNative.getInstance().cmpGetErrMsg(sz);
		try {
			return new String(sz, KSSha1.decodeString("")).trim();
		} catch (UnsupportedEncodingException e) {
			RSKSWLog.printStackTrace(e);
			return null;
		}
	}
	
	/**
	 * Runs the update exchange: native init with the old certificate, initCert and kmKey, then
	 * three rounds of update1 to update3 with two replies read, then cmpFinal and the same NEW or
	 * RECOVERY save step as requestCert.
	 */
	public Hashtable update(byte[] initCert, byte[] kmKey, byte[] oldCert,
            String hostname, int port, int dwCAType, int szHashType, Context pCtx) 
	{
		Hashtable err= new Hashtable();
		// Both initCert and kmKey must be non-null; otherwise the method skips to the else branch
		// and returns its error pair without any native call.
		if(initCert !=  null && kmKey != null) {
			
			if(oldCert == null) {
				err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
				err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
				return err;			
			}
			
			// An empty hostname is rejected before any native call or connection.
			if(hostname.equals("")) {
				err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
				err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
				return err;			
			}
			
			byte[] sendBuf	= new byte[1024*6];
			byte[] recvBuf;

			Integer iPort = new Integer(port);
			Integer iCaType = new Integer(dwCAType);
			Integer iOption = new Integer(szHashType);

			// Stored before any writeMessage so the CA check passes for the chosen code.
			this.caType = dwCAType;

			// The argument positions differ from updateWithExkeypair_init, which passes oldCert
			// second and initCert fourth with nulls in the other slots.
			int dwResult = KSNative.getInstance().cmpUpdateInit(
					oldCert,
					oldCert.length,
					initCert,
					initCert.length,

					kmKey,
					kmKey.length,

					null,
					0,
					dwCAType,
					szHashType);

			if(dwResult < 0) {
				err.put(KSSha1.decodeString(""), Integer.toString(dwResult));
				err.put(KSSha1.decodeString(""), cmpErrMsg(dwResult, KSSha1.decodeString("")));
				return err;
			}

			// sendBuf (6144 bytes) is the output buffer for update1, update2 and update3; each
			// outgoing message is copied from its start by the returned length.
			dwResult = KSNative.getInstance().cmpUpdate1(sendBuf);
			if(dwResult < 0) {
				err.put(KSSha1.decodeString(""), Integer.toString(dwResult));
				err.put(KSSha1.decodeString(""), KSSha1.decodeString("")+cmpErrMsg(dwResult, KSSha1.decodeString("")));
				return err;
			}
			byte[]  last_msg = new byte[dwResult];
			System.arraycopy(sendBuf, 0, last_msg, 0, dwResult);

			try {
				connection = new KSNet(hostname, iPort.intValue());
			} catch (KSNetException e) {
				err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
				err.put(KSSha1.decodeString(""), e.getMessage());
				return err;
			}    
	        
			try {
				writeMessage(last_msg);
			} catch (IOException e) {
				RSKSWLog.printStackTrace(e);
				err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
				err.put(KSSha1.decodeString(""), e.getMessage());
				return err;
			} catch (RSKSWException e) {
				err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
				err.put(KSSha1.decodeString(""), e.getMessage());
				return err;
			}
			
			try {
				recvBuf = readMessage();
			} catch (IOException e) {
				RSKSWLog.printStackTrace(e);
				err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
				err.put(KSSha1.decodeString(""), e.getMessage());
				return err;
			} catch (RSKSWException e) {
				err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
				err.put(KSSha1.decodeString(""), e.getMessage());
				return err;
			}

			// cmpUpdate2 consumes the first reply and writes the second outgoing message into
			// sendBuf.
			dwResult = KSNative.getInstance().cmpUpdate2(
					sendBuf,
					recvBuf,
					recvBuf.length
					);
			
			if (dwResult < 0) {
				err.put(KSSha1.decodeString(""), Integer.toString(dwResult));
				err.put(KSSha1.decodeString(""), cmpErrMsg(dwResult, KSSha1.decodeString("")));

				return err;
			}
			last_msg = new byte[dwResult];
			System.arraycopy(sendBuf, 0, last_msg, 0, dwResult);
			
			try {
				writeMessage(last_msg);
			} catch (IOException e) {
				RSKSWLog.printStackTrace(e);
				err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
				err.put(KSSha1.decodeString(""), e.getMessage());
				return err;
			} catch (RSKSWException e) {
				err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
				err.put(KSSha1.decodeString(""), e.getMessage());
				return err;
			}
			
			try {
				recvBuf = readMessage();
			} catch (IOException e) {
				RSKSWLog.printStackTrace(e);
				err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
				err.put(KSSha1.decodeString(""), e.getMessage());
				return err;
			} catch (RSKSWException e) {
				err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
				err.put(KSSha1.decodeString(""), e.getMessage());
				return err;
			}


			// cmpUpdate3 consumes the second reply; its output is sent, and no further reply is
			// read.
			dwResult = KSNative.getInstance().cmpUpdate3(
					sendBuf,
					recvBuf,
					recvBuf.length
					);

			if(dwResult < 0) {
				err.put(KSSha1.decodeString(""), Integer.toString(dwResult));
				err.put(KSSha1.decodeString(""), cmpErrMsg(dwResult, KSSha1.decodeString("")));
				return err;
	        }
	        
			last_msg = new byte[dwResult];
			System.arraycopy(sendBuf, 0, last_msg, 0, dwResult);

			try {
				writeMessage(last_msg);
			} catch (IOException e) {
				RSKSWLog.printStackTrace(e);
				err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
				err.put(KSSha1.decodeString(""), e.getMessage());
				return err;
			} catch (RSKSWException e) {
				err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
				err.put(KSSha1.decodeString(""), e.getMessage());
				return err;
			}

			// This final call takes no arguments, unlike the one in requestCert, and its positive
			// result selects the save path below.
			dwResult = KSNative.getInstance().cmpFinal();
			if (dwResult < 0) {
				err.put(KSSha1.decodeString(""), Integer.toString(dwResult));
				err.put(KSSha1.decodeString(""), cmpErrMsg(dwResult, KSSha1.decodeString("")));
				return err;
			}

			try {
				connection.close();	
			} catch (KSNetException e) {
				err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
				err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
				return err;
			}


			// Results other than NEW or RECOVERY are only logged, leaving err as the empty table.
			if(dwResult == NEW)
				err = this.saveCert(pCtx);
			else if(dwResult == RECOVERY)
				err = this.saveKmCert(pCtx);
			else {
				RSKSWLog.e(KSSha1.decodeString(""), KSSha1.decodeString("")+dwResult);
			}

			// Resets the native context only after the save step has read from it.
			cmpInitCtx();

			String errString = (String)err.get(KSSha1.decodeString(""));
			String errDesc	 = (String)err.get(KSSha1.decodeString(""));
			
			// A code equal to the decoded success string is replaced by fixed decoded values;
			// otherwise the fetched code and description are written back.
			if(errString != null && errString.equals(KSSha1.decodeString(""))) {
				err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
				err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			} else {
				err.put(KSSha1.decodeString(""), errString);
				err.put(KSSha1.decodeString(""), errDesc);
			}
			return err;
		
		} else {
			err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
		}
		
		return err;	
	}

	/**
	 * Checks inputs, runs native update init and opens the connection. The caller then drives the
	 * exchange with sendPKIMessage and recvPKIMessage and ends it with updateWithExkeypair_final.
	 */
	public Hashtable updateWithExkeypair_init(byte[] oldCert, byte[] initCert,
            String hostname, int port, int dwCAType,
            int dwOption)
	{
		Hashtable err= new Hashtable();
		if(oldCert == null) {
			err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			return err;
		}
		
		if(initCert == null) {
			err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			return err;
		}
		
		if(hostname.equals("")) {
			err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			return err;
		}

		Integer iPort = new Integer(port);
		Integer iCaType = new Integer(dwCAType);
		Integer iOption = new Integer(dwOption);

		this.caType = dwCAType;
		
		// oldCert goes in the second slot and initCert in the fourth, with null and 0 for the
		// others.
		int dwResult = KSNative.getInstance().cmpUpdateInit(
				null,  
				0,    

				oldCert, 
				oldCert.length,

				null,
				0,

				initCert,
				initCert.length,

				dwCAType,
				dwOption);

		if(dwResult < 0) {
			err.put(KSSha1.decodeString(""), Integer.toString(dwResult));
			err.put(KSSha1.decodeString(""), cmpErrMsg(dwResult, KSSha1.decodeString("")));
		}
		// The connection is opened and kept in the field, so the later send, receive and final
		// calls can use it.
		try {
			connection = new KSNet(hostname, iPort.intValue());
		} catch (KSNetException e) {
			err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			err.put(KSSha1.decodeString(""), e.getMessage());
			return err;
		}    
        
		return err;
	}
	
	/**
	 * Copies the native user certificate from a 2048-byte buffer by the returned length; a
	 * negative count is thrown as RSKSWException.
	 */
	public byte[] getUserCertFromServer() throws RSKSWException {
		byte[] retval = new byte[1024*2];

		int result = KSNative.getInstance().cmpGetUserCert(retval);
		
		if(result < 0) {
			throw new RSKSWException(result);
		}
		
		byte[] out = new byte[result];
		System.arraycopy(retval, 0, out, 0, result);
		
		return out;
	}
	
	/**
	 * Same pattern as getUserCertFromServer, but for the user key.
	 */
	public byte[] getUserKeyFromServer() throws RSKSWException {
		byte[] retval = new byte[1024*2];
		
		int result = KSNative.getInstance().cmpGetUserKey(retval);
		
		if(result < 0) {
			throw new RSKSWException(result);
		}
		
		byte[] out = new byte[result];
		System.arraycopy(retval, 0, out, 0, result);
		
		return out;
	}

	/**
	 * Same pattern, but for the km certificate.
	 */
	public byte[] getKmCertFromServer() throws RSKSWException {
		byte[] retval = new byte[1024*2];
		
		int result = KSNative.getInstance().cmpGetKmCert(retval);
		
		if(result < 0) {
			throw new RSKSWException(result);
		}
		
		byte[] out = new byte[result];
		System.arraycopy(retval, 0, out, 0, result);		

		return out;
	}
	
	/**
	 * Same pattern, but for the km key.
	 */
	public byte[] getKmKeyFromServer() throws RSKSWException {
		byte[] retval = new byte[1024*2];

		int result = KSNative.getInstance().cmpGetKmKey(retval);
		
		if(result < 0) {
			throw new RSKSWException(result);
		}
		
		byte[] out = new byte[result];
		System.arraycopy(retval, 0, out, 0, result);		

		return out;
	}
	
	/**
	 * Same pattern, but for the CA certificate.
	 */
	public byte[] getCACertFromServer() throws RSKSWException {
		byte[] retval = new byte[1024*2];
		
		int result = KSNative.getInstance().cmpGetCACert(retval);
		
		if(result < 0) {
			throw new RSKSWException(result);
		}
		
		byte[] out = new byte[result];
		System.arraycopy(retval, 0, out, 0, result);		

		return out;
	}
	
	/**
	 * Fetches the user certificate and then the key, rejecting a failed or empty fetch of either.
	 * It stores both in fields and persists them as a pair through RSKSWCertManager, returning
	 * decoded success entries only after the save completes.
	 */
	public Hashtable saveCert(Context pCtx)
	{
		Hashtable err = new Hashtable();
		try {
			userCert = getUserCertFromServer();
			if(userCert == null || userCert.length == 0) {
				err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
				err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));

				return err;
			}
		} catch (RSKSWException e) {
			err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			err.put(KSSha1.decodeString(""), e.getMessage());

			return err;
		}

		try {
			key = getUserKeyFromServer();
			if(key == null || key.length == 0) {
				err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
				err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));

				return err;
			}
		} catch (RSKSWException e) {
			err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			err.put(KSSha1.decodeString(""), e.getMessage());

			return err;
		}
	
		try {
			RSKSWCertManager.getInstance(pCtx).saveCert(userCert,key);
		} catch (IOException e) {
			RSKSWLog.printStackTrace(e);
			err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			err.put(KSSha1.decodeString(""), e.getMessage());
			return err;
		}

		err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
		err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));

		return err;
	}
	
	/**
	 * Fetches four items in order (user certificate, km certificate, user key, km key), stopping
	 * at the first failure. It then persists all four together; unlike saveCert, empty results are
	 * not rejected.
	 */
	public Hashtable saveKmCert(Context pCtx)
	{
		Hashtable err = new Hashtable();

		byte[] userCertFromServer;
		try {
			userCertFromServer = getUserCertFromServer();
			// The field gets a copy, while the array from the server itself is passed to saveCert
			// below.
			userCert = new byte[userCertFromServer.length];
			System.arraycopy(userCertFromServer, 0, userCert, 0, userCertFromServer.length);
		} catch (RSKSWException e) {
			
			err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			err.put(KSSha1.decodeString(""), e.getMessage());

			return err;
		}
		
		try {
			kmCert = getKmCertFromServer();
		} catch (RSKSWException e) {
			
			err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			err.put(KSSha1.decodeString(""), e.getMessage());

			return err;
		}
		
		try {
			key	= getUserKeyFromServer();
		} catch (RSKSWException e) {
			
			err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			err.put(KSSha1.decodeString(""), e.getMessage());

			return err;
		}

		try {
			kmKey = getKmKeyFromServer();
		}catch (RSKSWException e) {
			
			err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			err.put(KSSha1.decodeString(""), e.getMessage());

			return err;
		}
		
		try {
			RSKSWCertManager.getInstance(pCtx).saveCert(userCertFromServer,key,kmCert,kmKey);
		} catch (IOException e) {
			
			RSKSWLog.printStackTrace(e);
			err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
			err.put(KSSha1.decodeString(""), e.getMessage());
			return err;
		}

		err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));
		err.put(KSSha1.decodeString(""), KSSha1.decodeString(""));

		return err;
		
	}

}
