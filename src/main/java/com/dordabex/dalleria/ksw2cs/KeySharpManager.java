/*
 * Moves a certificate and private key between two devices through an ICR server using
 * RSKSWICRProtocol. On the receiving device, import1Start obtains a number from the server and
 * hands it to the listener in three 4-character parts. The sending device passes that number, with
 * its certificate and key bytes, to exportStart. The receiver then calls import2Start, which
 * downloads the certificate, writes it to temporary files and reports their paths. Each network
 * step runs on its own new thread and calls the KeySharpListener from that thread, while toasts
 * are posted to the UI thread; the icrp field is shared between the steps.
 */
package com.dordabex.dalleria.ksw2cs;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dordabex.dalleria.ksw2cs.util.KSW_CertListManager;
import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWICRProtocol;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 인증서 보내기/가져오기 객체.
 */
public class KeySharpManager {
	/*result code string */
	public static final String CODE_SUCC_R1         = "SC200"            ;
	/**
	 * Success code that selects import2Start's single-certificate branch, where the certificate
	 * and key are read through getCert and getKey.
	 */
	public static final String CODE_SUCC_R2         = "SC201"            ;
	/**
	 * exportStart treats either this code or CODE_SUCC_S2 as a successful export.
	 */
	public static final String CODE_SUCC_S1         = "SC202"            ;
	public static final String CODE_SUCC_S2         = "SC203"            ;
	/**
	 * Has the same value, SC203, as CODE_SUCC_S2; in import2Start it selects the dual branch,
	 * which also saves the encryption certificate and key.
	 */
	public static final String CODE_SUCC_R2_KM      = "SC203"            ;
	/**
	 * import2Start answers this code with a toast telling the user to run the export on the other
	 * device first.
	 */
	public static final String CODE_FAIL_NULL_CERT  = "PT115"            ;
	/**
	 * exportStart passes this code and the server's own message straight to the listener.
	 */
	public static final String CODE_FAIL_NOT_MAKED_INDEX= "PT117"        ;
	//------------------------------------------------------------------------------
	private RSKSWCertManager manager       ;
	/**
	 * Replaced on each call to import1Start or exportStart; import2Start reuses whichever instance
	 * is stored here, and creates one only when it is still null.
	 */
	private RSKSWICRProtocol icrp          ;
	/**
	 * Written by the import1Start worker thread; the listener receives it already split into three
	 * parts.
	 */
	private String userRandomNumber        ;
	/**
	 * This and the next three fields are filled by import2Start on success and kept afterwards;
	 * exportStart's parameters with the same names shadow them, so exportStart neither reads nor
	 * writes these fields.
	 */
	private byte[] userCertByte            ;
	private byte[] userKeyByte             ;
	private byte[] userKmCertByte          ;
	private byte[] userKmKeyByte           ;
	/**
	 * Must be an Activity, because showToast casts it in order to reach runOnUiThread.
	 */
	private Context mContext               ;
	private int mIcrsPort                  ;
	private String mIcrsIp                 ;
	/**
	 * May be null; every callback is guarded, so a null listener only silences the results.
	 */
	private KeySharpListener mKeySharpListener;

	//------------------------------------------------------------------------------
	public interface KeySharpListener {
		/**
		 * On success the three parts are consecutive 4-character slices of the server's number; on
		 * any failure all three are null.
		 */
		void keySharpImport1Event(boolean aIsSucc, String aResultCode, String aResultMessage, String aPartNum1, String aPartNum2, String aPartNum3);
		/**
		 * The second certificate/key path pair is filled only in dual mode; on failure every path
		 * is null.
		 */
		void keySharpImport2Event(boolean aIsSucc, String aResultCode, String aResultMessage, String aCertFilePath, String aPriFilePath, String aCertFilePath2, String aPriFilePath2);
		void keySharpExportEvent (boolean aIsSucc, String aResultCode, String aResultMessage);
	}

	public KeySharpManager(Context   context         ,
						   KeySharpListener keySharpListener,
						   String    aIcrsIp      ,
						   int        aIcrsPort    ) {
		mContext           = context               ;
		mIcrsIp            = aIcrsIp               ;
		mIcrsPort          = aIcrsPort             ;
		mKeySharpListener  = keySharpListener      ;

		// securityLevel is a static field, so this setting applies to every RSKSWICRProtocol in
		// the process, not just this manager.
		RSKSWICRProtocol.securityLevel = RSKSWICRProtocol.RSKSWConstCRSecLevel_SHA1;
		manager = RSKSWCertManager.getInstance(mContext);
	}

	/**
	 * 인증서 가져오기 함수
	 * @param tmpIndex 인증서 식별값
	 * @return RSKSWCertificate 객체
	 * @throws RSKSWException
	 */
	public RSKSWCertificate getCertificate(String tmpIndex) throws RSKSWException
	{
		KSW_CertListManager ksw_CertListManager = KSW_CertListManager.getInstance();
		// Delegates to the KSW_CertListManager singleton, passing this manager's context.
		return ksw_CertListManager.getCertificate(tmpIndex, mContext);
	}
	//-------------------------------------------------------------------------------
    /**
     * 인증번호 요청, Thread 를 통해 블럭킹방지
     */
	public void import1Start(){

		//1. 서버와 통신을 위해서는 import1, import2로 시작한다.
		//단, 객체 생성에 실패하면 exception이 발생한다.
		try {
			// Created on the caller's thread, so a creation failure is reported synchronously and
			// no worker thread is started.
			icrp = new RSKSWICRProtocol(mContext, mIcrsIp, mIcrsPort);	//icrs server 에 접속
		} catch(RSKSWException e) {
			String lErrorCode = e.errorCode+" - "+e.getMessage();
			// The listener receives a fixed failure label as the code, and the library error code
			// joined to its message as the message.
			if(null!=mKeySharpListener) mKeySharpListener.keySharpImport1Event(false,"객체생성실패", lErrorCode, null,null,null);
			return;
		}

		Thread lUpdateThread = new Thread(new Runnable() {
			@Override
			public void run() {

				Hashtable<String, Object> ret = new Hashtable<String, Object>();


				//2. import1을 수행한다.
				ret = icrp.import1();
				String code = (String) ret.get("CODE");
				String resultMsg = (String) ret.get("MESSAGE");
				userRandomNumber = (String) ret.get("RANDOMNUMBER");

				//3. 성공시 인증번호를 4자리씩 나누어 전달한다.
				if (code.equals(CODE_SUCC_R1) ) {
					// For example, "123456789012" is split into "1234", "5678" and "9012"; a
					// number shorter than 12 characters makes substring throw on this worker
					// thread.
					String aPartNum1 = userRandomNumber.substring(0,4);
					String aPartNum2 = userRandomNumber.substring(4,8);
					String aPartNum3 = userRandomNumber.substring(8,12);
					// Runs on the worker thread, so a listener that updates views must post the
					// update to the UI thread itself.
					if(null!=mKeySharpListener) mKeySharpListener.keySharpImport1Event(true, code, resultMsg, aPartNum1, aPartNum2, aPartNum3);
				}else if(code.equals("PT118")){
					showToast("import1Start : 인증번호 생성 실패");
					if(null!=mKeySharpListener) mKeySharpListener.keySharpImport1Event(false, code, resultMsg, null,null,null);
				}else if(code.equals("NT300")){
					// The server code is replaced by a fixed network-error label and message.
					if(null!=mKeySharpListener) mKeySharpListener.keySharpImport1Event(false, "네트워크 오류", "네트워크 접속이 실패 하였습니다.", null,null,null);
				}else{
					if(null!=mKeySharpListener) mKeySharpListener.keySharpImport1Event(false, code, resultMsg, null,null,null);
				}
			}

		});
		lUpdateThread.start(); // 스레드 시작
	}

	/**
	 * 인증서 가져오기, Thread 를 통해 블럭킹방지
	 */
	public void import2Start(){

		Thread lUpdateThread=new Thread(new Runnable() {
			@Override
			public void run() {
				Hashtable<String, Object> ret = new Hashtable<String, Object>();

				String code = "";
				String resultMsg = "";
				// When import1Start has not run, the connection is created inside the worker, and
				// a failure is reported through keySharpImport2Event.
				if (icrp == null){
					try {
						icrp = new RSKSWICRProtocol(mContext, mIcrsIp, mIcrsPort);	//icrs server 에 접속
					} catch(RSKSWException e) {
						String lErrorCode = e.errorCode+" - "+e.getMessage();
						if(null!=mKeySharpListener) mKeySharpListener.keySharpImport2Event(false,"객체생성실패", lErrorCode, null,null,null,null);
						return;
					}
				}
				//2. import2를 수행한다.
				ret = icrp.import2();

				code = (String) ret.get("CODE");
				resultMsg = (String) ret.get("MESSAGE");

				//3. 작업 결과 코드를 확인하여 인증서를 저장한다.
				if (code.equals(CODE_SUCC_R2)) {
					userCertByte = icrp.getCert();
					userKeyByte  = icrp.getKey();
					String aDnString = "";
					String aPolicy = ""   ;

					//인증서 복사
					try {
						//useSaveCertMode
						manager.setCertSavingMode(4);
						// Parsed only to obtain the DN and policy for the toast; if parsing fails
						// they stay empty and saving still goes ahead.
						RSKSWCertificate tmpcerts = new RSKSWCertificate(userCertByte,"");
						aDnString	  = tmpcerts.getSubjectDn();
						aPolicy	  	  = tmpcerts.getPolicy ();
					} catch (RSKSWException e) {
						e.printStackTrace();
						aDnString = "";
					} catch(Exception e){
						e.printStackTrace();
					}
					try {
						// Each call creates new, uniquely named files in the default temp
						// directory; this class never deletes them, so the listener owns the
						// returned paths.
						File aTempCert = File.createTempFile("TempSignCert", ".der" );
						File aTempKey  = File.createTempFile("TempSignPri" , ".key");

						Log.i("ksw_dev", "aTempCert : "+aTempCert.getAbsolutePath());
						Log.i("ksw_dev", "aTempKey : "+aTempKey.getAbsolutePath());

						aTempCert.mkdir();
						aTempKey.mkdir();
						FileOutputStream lFileInStream  = null;
						FileOutputStream lFileInStream2 = null;
						try {
							lFileInStream  = new FileOutputStream(aTempCert);
							lFileInStream2 = new FileOutputStream(aTempKey );
							lFileInStream.write(userCertByte);
							lFileInStream2.write(userKeyByte);
						} finally {
							if (lFileInStream != null) lFileInStream.close();
							if (lFileInStream2 != null) lFileInStream2.close();
						}
						showToast("인증서 복사가 성공하였습니다.\n받아온 인증서 DN : "+aDnString+"\n받아온 인증서 정책 : "+aPolicy);

						if(null!=mKeySharpListener) mKeySharpListener.keySharpImport2Event(true, code, resultMsg, aTempCert.getAbsolutePath() , aTempKey.getAbsolutePath(), null,null);
					} catch (IOException e) {

						showToast("인증서 저장 알림 : 인증서 저장에 문제가 생겼습니다.");
						if(null!=mKeySharpListener) mKeySharpListener.keySharpImport2Event(false,code, resultMsg, null, null, null,null);
					}

				}
				// 듀얼 모드 전송 성공
				else if (code.equals(CODE_SUCC_R2_KM)){
					String aDnString = "";
					String aPolicy = ""   ;

					// In dual mode all four byte arrays come from the result map, not from getCert
					// and getKey.
					userCertByte = (byte[]) ret.get("CERT");
					userKeyByte = (byte[]) ret.get("KEY");
					userKmCertByte = (byte[]) ret.get("KMCERT");
					userKmKeyByte = (byte[]) ret.get("KMKEY");

					try
					{
						// Only used for the toast text; an RSKSWException leaves the DN empty
						// without stopping the save.
						RSKSWCertificate tmpcerts = new RSKSWCertificate(userCertByte,"");
						aDnString	  = tmpcerts.getSubjectDn();
						aPolicy	  	  = tmpcerts.getPolicy ();

					} catch(RSKSWException e){
						aDnString = "";
					}

					try {

						File aTempCert = File.createTempFile("TempSignCert", ".der" );
						File aTempKey  = File.createTempFile("TempSignPri" , ".key");
						// The encryption certificate and key get their own temp files, and their
						// paths become the third and fourth arguments of the success callback.
						File aTempKmCert = File.createTempFile("TempKmSignCert", ".der" );
						File aTempKmKey  = File.createTempFile("TempKmSignPri" , ".key");

						Log.i("ksw_dev", "aTempCert : "+aTempCert.getAbsolutePath());
						Log.i("ksw_dev", "aTempKey : "+aTempKey.getAbsolutePath());
						Log.i("ksw_dev", "aTempKmCert : "+aTempKmCert.getAbsolutePath());
						Log.i("ksw_dev", "aTempKmKey : "+aTempKmKey.getAbsolutePath());

						aTempCert.mkdir();
						aTempKey.mkdir();
						aTempKmCert.mkdir();
						aTempKmKey.mkdir();

						FileOutputStream lFileInStream  = null;
						FileOutputStream lFileInStream2 = null;
						FileOutputStream lFileInStream3 = null;
						FileOutputStream lFileInStream4 = null;
						try {
							lFileInStream  = new FileOutputStream(aTempCert);
							lFileInStream2 = new FileOutputStream(aTempKey );
							lFileInStream3 = new FileOutputStream(aTempKmCert);
							lFileInStream4 = new FileOutputStream(aTempKmKey );

							lFileInStream.write(userCertByte);
							lFileInStream2.write(userKeyByte);
							lFileInStream3.write(userKmCertByte);
							lFileInStream4.write(userKmKeyByte);
						} finally {
							if (lFileInStream != null) lFileInStream.close();
							if (lFileInStream2 != null) lFileInStream2.close();
							if (lFileInStream3 != null) lFileInStream3.close();
							if (lFileInStream4 != null) lFileInStream4.close();
						}
						showToast("인증서 복사가 성공하였습니다.\n받아온 인증서 DN : "+aDnString+"\n받아온 인증서 정책 : "+aPolicy);

						if(null!=mKeySharpListener) mKeySharpListener.keySharpImport2Event(true, code, resultMsg, aTempCert.getAbsolutePath() , aTempKey.getAbsolutePath(),aTempKmCert.getAbsolutePath(),aTempKmKey.getAbsolutePath() );
					} catch (IOException e) {
						showToast("인증서 저장 알림 : 인증서 저장에 문제가 생겼습니다.");
						if(null!=mKeySharpListener) mKeySharpListener.keySharpImport2Event(false,code, resultMsg, null, null, null,null);
					}
				}
				else if (code.equals(CODE_FAIL_NULL_CERT)) {
					showToast("인증서 내보내기를 하는 기기의 인증서 내보내기 과정을 먼저 수행하세요.");
					if(null!=mKeySharpListener) mKeySharpListener.keySharpImport2Event(false, code, resultMsg, null,null,null,null);
				}

				else if(code.equals("NT300")){
					if(null!=mKeySharpListener) mKeySharpListener.keySharpImport2Event(false, "네트워크 오류", "네트워크 접속이 실패 하였습니다.", null,null,null,null);
				}
				else{
					if(null!=mKeySharpListener) mKeySharpListener.keySharpImport2Event(false, code, resultMsg, null,null,null,null);
				}
			}
		});
		lUpdateThread.start(); // 스레드 시작
	}

	/**
	 * 인증서 보내기 함수
	 * @param userNum 12자리 인증번호
	 * @param userCertByte 인증서 데이터
	 * @param userKeyByte 개인 키 데이터
	 * @param userKmCertByte 암호화용 인증서 데이터
	 * @param userKmKeyByte 암호화용 개인 키 데이터
	 */
	public void exportStart(final String   userNum,	final byte[] userCertByte, final byte[] userKeyByte, final byte[] userKmCertByte, final byte[] userKmKeyByte)throws RSKSWException
	{
		// The connection is created before the number is checked, so even an empty or badly sized
		// number replaces icrp.
		try {
			icrp = new RSKSWICRProtocol(mContext, mIcrsIp, mIcrsPort);	//icrs server 에 접속
		} catch(RSKSWException e) {
			String lErrorCode = e.errorCode+" - "+e.getMessage();
			if(null!=mKeySharpListener) mKeySharpListener.keySharpExportEvent(false,"객체생성실패", lErrorCode);
			return;
		}

		Thread lUpdateThread=new Thread(new Runnable() {
			@Override
			public void run()
			{
				Hashtable<String, Object> ret = new Hashtable<String, Object>();
				String code = "";
				String resultMsg = "";
				// An empty number is rejected with an empty code and no toast; any length other
				// than 12, for example "12345", is rejected with a toast as well.
				if (userNum.equals(""))
				{
					if(null!=mKeySharpListener) mKeySharpListener.keySharpExportEvent(false, "", "인증번호 입력창에 입력값이 없습니다.");

					return;
				}else if(userNum.length() != 12){
					showToast("인증번호가 12자리가 아닙니다. ()");
					if(null!=mKeySharpListener) mKeySharpListener.keySharpExportEvent(false, "", "인증번호가 12자리가 아닙니다. ");
					return;
				}
				//인증번호와 보내려고 하는 인증서와 개인키(암호화용 인증서와 키가 있으면 함께)를 이용하여 export1을 수행한다.
				ret = icrp.export1(userCertByte, userKeyByte, userKmCertByte, userKmKeyByte, userNum);

				code = (String) ret.get("CODE");
				resultMsg = (String) ret.get("MESSAGE");

				// The server message is replaced by a fixed success text, which is also the text
				// the toast shows.
				if (code.equals(CODE_SUCC_S1) || code.equals(CODE_SUCC_S2))
				{
					resultMsg = "인증서 내보내기가 성공 하였습니다.";
					if(null!=mKeySharpListener) mKeySharpListener.keySharpExportEvent(true, code, resultMsg);
				}
				else if(code.equals(CODE_FAIL_NOT_MAKED_INDEX))
				{
					if(null!=mKeySharpListener) mKeySharpListener.keySharpExportEvent(false, code, resultMsg);
				}
				else if(code.equals("NT300"))
				{
					resultMsg = "네트워크 접속이 실패 하였습니다.";
					if(null!=mKeySharpListener) mKeySharpListener.keySharpExportEvent(false, "네트워크 오류", "네트워크 접속이 실패 하였습니다.");
				}
				else
				{
					// Any code not handled above is reported with a fixed hint to check the number
					// or to run the import request first.
					resultMsg = "올바른 인증번호를 입력하시거나, 인증서 가져오기를 수행하는 기기에서 인증서 가져오기 요청을 먼저수행하세요";
					if(null!=mKeySharpListener) mKeySharpListener.keySharpExportEvent(false, code, "올바른 인증번호를 입력하시거나, 인증서 가져오기를 수행하는 기기에서 인증서 가져오기 요청을 먼저수행하세요");
				}
				// Shown after every branch that reaches this point, using the rewritten message,
				// except for PT117, where the server's own message is shown.
				showToast(resultMsg);
			}
		});
		lUpdateThread.start(); // 스레드 시작
	}

	/**
	 * Called from worker threads, so the toast is posted with runOnUiThread; a context that is not
	 * an Activity makes the cast throw ClassCastException.
	 */
	private void showToast(final String aMessage)
	{
		Activity mainActivity = (Activity)mContext;
		mainActivity.runOnUiThread (new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(mContext, aMessage, Toast.LENGTH_LONG).show();
			}  // end of run
		});
	}
}
