/*
 * Validates an Android Bundle before it is used. The int under DATA_KEY_CODE selects which other
 * keys must hold non-null values, and the first missing one raises a KFTCException that names it.
 * The package-private entry point picks the required keys for each code and hands each key test to
 * the private overload, which also turns the key into a readable message. A static flag, shared by
 * the whole process, can switch all validation off; it is read on every call, so a change applies
 * to the next check at once.
 */
package com.fennetra.fidolib.kftc;

import android.os.Bundle;

/**
 * Implementing KFTCConst brings the DATA_KEY_ constants into scope unqualified, so the private
 * overload can use them directly as switch case labels.
 */
public class KFTCCheckData implements KFTCConst
{

    /* When off, bundle validation is skipped. */
private static boolean checkFlag = true;

/**
 * Turns validation back on; true is also the starting value, so this only matters after
 * setCheckFlagOff.
 */
public static void setCheckFlagOn()
{
    checkFlag = true;
}

/**
 * Because the flag is static, every later checkDataFilled call in the process returns at once
 * until setCheckFlagOn is called.
 */
public static void setCheckFlagOff()
{
    checkFlag = false;
}

	
    /* For internal use. */
	static void checkDataFilled(Bundle dataBundle) throws KFTCException
    {
        // The flag test comes before the null test, so with checking off even a null bundle passes
        // without error.
        if(!checkFlag) return;
		
		if(dataBundle == null) {
            throw new KFTCException("Bundle is null");
        }

		// Bundle.getInt returns 0 when the code key is absent or holds a non-int value, and 0 has
		// no case below, so such a bundle fails with "Invalid Code[0]".
		int dataCode = dataBundle.getInt(DATA_KEY_CODE);

		// Each case lists the keys its code requires and checks them in order, and the first
		// absent key stops the check. For example, code 115 with the FIDO entry present but no TLS
		// certificate fails with "Not Filled Data : TLS Certificate", and the site, service and
		// challenge keys are never examined. Cases that only break need nothing beyond the code
		// itself.
		switch(dataCode)
		{
		case 101:	break;
		case 102:
			checkDataFilled(dataBundle, DATA_KEY_VERSION);
			break;

		case 103:
			checkDataFilled(dataBundle, DATA_KEY_FIDO);
			checkDataFilled(dataBundle, DATA_KEY_TLS_CERT);
			break;	
		case 104:
			checkDataFilled(dataBundle, DATA_KEY_PUBKEY);
			checkDataFilled(dataBundle, DATA_KEY_FIDO);
			break;

		case 105:
			checkDataFilled(dataBundle, DATA_KEY_ENC_NIDCN);
			checkDataFilled(dataBundle, DATA_KEY_COMPATIBLE);
			break;	
		case 106:
			checkDataFilled(dataBundle, DATA_KEY_SAVE_NIDCN_RESULT);
			break;	
			
		case 111:	break;
		case 112:
			checkDataFilled(dataBundle, DATA_KEY_VERSION);
			break;		
			
		case 113:	break;	
		case 114:
			checkDataFilled(dataBundle, DATA_KEY_PUBKEY);
			checkDataFilled(dataBundle, DATA_KEY_PRIVKEY);		
			break;	
			
		case 115:
			checkDataFilled(dataBundle, DATA_KEY_FIDO);
			checkDataFilled(dataBundle, DATA_KEY_TLS_CERT);
			checkDataFilled(dataBundle, DATA_KEY_SITE_CODE);
			checkDataFilled(dataBundle, DATA_KEY_SVC_CODE);
			checkDataFilled(dataBundle, DATA_KEY_NIDCT_CHALLENGE);
            break;
		case 116:
			checkDataFilled(dataBundle, DATA_KEY_FIDO);
			checkDataFilled(dataBundle, DATA_KEY_AAID);
			checkDataFilled(dataBundle, DATA_KEY_NIDCT);
            break;

		case 121:
			checkDataFilled(dataBundle, DATA_KEY_SITE_CODE);
			checkDataFilled(dataBundle, DATA_KEY_SVC_CODE);
			checkDataFilled(dataBundle, DATA_KEY_TLS_CERT);
			checkDataFilled(dataBundle, DATA_KEY_FIDO);
            break;
		case 122:
			checkDataFilled(dataBundle, DATA_KEY_DEREG_RESULT);
            break;
			
		case 201:	break;
		case 202:
			checkDataFilled(dataBundle, DATA_KEY_VERSION);
			break;

		case 203:	break;	
		case 204:
			checkDataFilled(dataBundle, DATA_KEY_PUBKEY);
			break;

		case 205:
			checkDataFilled(dataBundle, DATA_KEY_ENC_NIDCN);
			checkDataFilled(dataBundle, DATA_KEY_COMPATIBLE);
			break;	
		case 206:
			checkDataFilled(dataBundle, DATA_KEY_SAVE_NIDCN_RESULT);
			break;									

		case 211:	break;
		case 212:
			checkDataFilled(dataBundle, DATA_KEY_PUBKEY);
			break;
				
		case 213:	break;	
		case 214:
			checkDataFilled(dataBundle, DATA_KEY_VERSION);
			break;
				
		case 215:
			checkDataFilled(dataBundle, DATA_KEY_ENC_NIDCN);
			checkDataFilled(dataBundle, DATA_KEY_COMPATIBLE);		
			break;	
				
		case 216:
			checkDataFilled(dataBundle, DATA_KEY_SAVE_NIDCN_RESULT);
            break;

		case 221:
			checkDataFilled(dataBundle, DATA_KEY_SITE_CODE);
			checkDataFilled(dataBundle, DATA_KEY_SVC_CODE);
			checkDataFilled(dataBundle, DATA_KEY_AAID);
			checkDataFilled(dataBundle, DATA_KEY_NIDCT_CHALLENGE);
            break;
		case 222:
			checkDataFilled(dataBundle, DATA_KEY_NIDCT);
            break;

		case 223:	break;
		case 224:
			checkDataFilled(dataBundle, DATA_KEY_VERSION);
			break;

		case 231:
			checkDataFilled(dataBundle, DATA_KEY_SITE_CODE);
			checkDataFilled(dataBundle, DATA_KEY_SVC_CODE);
			break;
		case 232:
			checkDataFilled(dataBundle, DATA_KEY_DEL_NIDCN_RESULT);
			break;

		case 301:
			break;
		case 302:
			checkDataFilled(dataBundle, DATA_KEY_NIDCN_LIST);
			break;
			
		case 311:
			checkDataFilled(dataBundle, DATA_KEY_NIDCN_AAID);
			checkDataFilled(dataBundle, DATA_KEY_NIDCT_CHALLENGE);
			checkDataFilled(dataBundle, DATA_KEY_TLS_CERT);
			checkDataFilled(dataBundle, DATA_KEY_FIDO);
            break;
		case 312:
			checkDataFilled(dataBundle, DATA_KEY_NIDCT);
			checkDataFilled(dataBundle, DATA_KEY_FIDO);
            break;		
			
		case 321:
			checkDataFilled(dataBundle, DATA_KEY_PKG_ID);
			checkDataFilled(dataBundle, DATA_KEY_NIDCN_AAID);
			checkDataFilled(dataBundle, DATA_KEY_NIDCT_CHALLENGE);
			checkDataFilled(dataBundle, DATA_KEY_FIDO);
			break;
		case 322:
			checkDataFilled(dataBundle, DATA_KEY_FIDO);
			break;
		case 323:
			checkDataFilled(dataBundle, DATA_KEY_FIDO_AUTH_RESULT);
			break;
		case 324:
			checkDataFilled(dataBundle, DATA_KEY_NIDCT);
			checkDataFilled(dataBundle, DATA_KEY_FIDO);
			break;
			
		case 401:	break;
		case 402:
			checkDataFilled(dataBundle, DATA_KEY_NIDCT);
            checkDataFilled(dataBundle, DATA_KEY_VERSION);
            checkDataFilled(dataBundle, DATA_KEY_AUTH_TECH_LIST);
            break;

		case 2103:
			checkDataFilled(dataBundle, DATA_KEY_TRID);
			checkDataFilled(dataBundle, DATA_KEY_SITE_CODE);
			checkDataFilled(dataBundle, DATA_KEY_AUTH_TECH_CODE);
			checkDataFilled(dataBundle, DATA_KEY_SPASS_APP_ID);
			checkDataFilled(dataBundle, DATA_KEY_SPASS_APP_CERT_HASH);
            break;

		case 2104:
			checkDataFilled(dataBundle, DATA_KEY_RET_CODE);
			checkDataFilled(dataBundle, DATA_KEY_USER_CERT);
			break;

		case 2112:
			checkDataFilled(dataBundle, DATA_KEY_RET_CODE);
			break;

		case 2115:
			checkDataFilled(dataBundle, DATA_KEY_TRID);
			checkDataFilled(dataBundle, DATA_KEY_AUTH_TECH_CODE);
			checkDataFilled(dataBundle, DATA_KEY_SPASS_APP_ID);
			checkDataFilled(dataBundle, DATA_KEY_SPASS_APP_CERT_HASH);
			checkDataFilled(dataBundle, DATA_KEY_NEED_KEY);
            break;

		case 2116:
			checkDataFilled(dataBundle, DATA_KEY_RET_CODE);
            checkDataFilled(dataBundle, DATA_KEY_P7SIGN);
            checkDataFilled(dataBundle, DATA_KEY_PUBKEY);
            checkDataFilled(dataBundle, DATA_KEY_PRIVKEY);
			break;

		case 2121:
			checkDataFilled(dataBundle, DATA_KEY_TRID);
			checkDataFilled(dataBundle, DATA_KEY_AUTH_TECH_CODE);
			checkDataFilled(dataBundle, DATA_KEY_SPASS_APP_ID);
			checkDataFilled(dataBundle, DATA_KEY_SPASS_APP_CERT_HASH);
            break;

		case 2312:
			checkDataFilled(dataBundle, DATA_KEY_RET_CODE);
			checkDataFilled(dataBundle, DATA_KEY_P7SIGN);
            break;

		case 2311:
			checkDataFilled(dataBundle, DATA_KEY_TRID);
			checkDataFilled(dataBundle, DATA_KEY_AUTH_TECH_CODE);
			checkDataFilled(dataBundle, DATA_KEY_SPASS_APP_ID);
			checkDataFilled(dataBundle, DATA_KEY_SPASS_APP_CERT_HASH);
            break;

			
		// Any code without a case is rejected here, so adding a new message code means adding a
		// case for it, even an empty one that only breaks.
		default: throw new KFTCException("Check Data Fail : Invalid Code["+dataCode+"]"); 
		}	
	}

	
	/**
	 * Returns quietly when the key holds any non-null value; the value's type and content are not
	 * inspected, so an empty string or a zero passes.
	 */
	private static void checkDataFilled(Bundle dataBundle, String key) throws KFTCException
	{
		// Bundle.get returns null both for a key that was never put and for one put with a null
		// value, so both count as not filled.
		if (dataBundle.get(key) != null) return;

		// Switching on a String works here because the interface fields are compile-time
		// constants; each case turns the key into a readable label for the exception message.
		switch(key)
		{
		case DATA_KEY_PKG_ID:                throw new KFTCException("Not Filled Data : " + "Package ID");
		case DATA_KEY_PUBKEY:                throw new KFTCException("Not Filled Data : " + "Public Key");
		case DATA_KEY_PRIVKEY:	             throw new KFTCException("Not Filled Data : " + "Private Key");
		case DATA_KEY_AAID:	                 throw new KFTCException("Not Filled Data : " + "AAID");
		case DATA_KEY_FIDO:	                 throw new KFTCException("Not Filled Data : " + "FIDO Message");
		case DATA_KEY_NIDCT_CHALLENGE:       throw new KFTCException("Not Filled Data : " + "NIDCT Challenge");
		case DATA_KEY_NIDCN_AAID:	         throw new KFTCException("Not Filled Data : " + "NIDCN | AAID");
		case DATA_KEY_NIDCN_LIST:	         throw new KFTCException("Not Filled Data : " + "NIDCN List");
		case DATA_KEY_TLS_CERT:	             throw new KFTCException("Not Filled Data : " + "TLS Certificate");
		case DATA_KEY_ENC_NIDCN:	         throw new KFTCException("Not Filled Data : " + "Encrypted NIDCN");
		case DATA_KEY_COMPATIBLE:	         throw new KFTCException("Not Filled Data : " + "Compatible");
		case DATA_KEY_NIDCT:	             throw new KFTCException("Not Filled Data : " + "NIDCT");
		case DATA_KEY_VERSION:               throw new KFTCException("Not Filled Data : " + "Version");
		case DATA_KEY_DEL_NIDCN_RESULT:      throw new KFTCException("Not Filled Data : " + "NIDCN Result");
		case DATA_KEY_DEREG_RESULT:          throw new KFTCException("Not Filled Data : " + "Deregistration Result");
		case DATA_KEY_SITE_CODE:             throw new KFTCException("Not Filled Data : " + "Site Code");
		case DATA_KEY_SVC_CODE:              throw new KFTCException("Not Filled Data : " + "Service Code");
		case DATA_KEY_DEVICE_ID:             throw new KFTCException("Not Filled Data : " + "Device ID");
			
		// Keys without a label above still fail, but the message carries the raw key string, e.g.
		// "Not Exist Key : DATA_KEY_RET_CODE".
		default: throw new KFTCException("Not Exist Key : " + key);	
		}
	}
}
