/*
 * Reads the user certificates from the RSKSWCertManager store for a given Context and returns all
 * of them, those whose subject DN equals a string, or one such certificate. Each lookup fetches
 * the list again and keeps the manager and list in static fields. The selected certificate is also
 * held in a static field, shared through the static accessors. Any RSKSWException from the store
 * is replaced by a new one with code -8062, so its cause is not passed on.
 */
package com.dordabex.dalleria.ksw2cs.util;

import android.content.Context;

import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;

import java.util.ArrayList;

public class KSW_CertListManager {

	static private KSW_CertListManager instance;
	static RSKSWCertManager manager;

	private static ArrayList<RSKSWCertificate> userCerts;
	/**
	 * Changed only through the static setter; none of the lookups below set it.
	 */
	private static RSKSWCertificate selectedCert;
	public static RSKSWCertificate getSelectedCert() {
		return selectedCert;
	}

	public static void setSelectedCert(RSKSWCertificate selectedCert) {
		KSW_CertListManager.selectedCert = selectedCert;
	}

	static public KSW_CertListManager getInstance(){
		if(instance == null)
			instance = new KSW_CertListManager();

		return instance;		
	}


	public ArrayList<RSKSWCertificate> getCertificateList(Context context) throws RSKSWException
	{
		try
		{
			manager = RSKSWCertManager.getInstance(context);
			userCerts = manager.getArrCert();
		}
		catch(RSKSWException e)
		{
			throw new RSKSWException(-8062);
		}

		return userCerts; 
	}

	public ArrayList<RSKSWCertificate> getCertificateList(String certDn, Context context) throws RSKSWException
	{
		try
		{
			manager = RSKSWCertManager.getInstance(context);
			userCerts = manager.getArrCert();

			ArrayList<RSKSWCertificate> returnCerts = new ArrayList<RSKSWCertificate>();

			for(int i=0; i<userCerts.size(); i++)
			{
				RSKSWCertificate cert = (RSKSWCertificate)userCerts.get(i);
				// A null certDn matches nothing, so the result is an empty list rather than an
				// error.
				if(certDn != null && (cert.getSubjectDn().equals(certDn)))
				{
					returnCerts.add(cert);
				}

			}

			return returnCerts;
		}
		catch(RSKSWException e)
		{
			throw new RSKSWException(-8062);
		}
	}
	public RSKSWCertificate getCertificate(String certDn, Context context) throws RSKSWException
	{

		try {
			manager = RSKSWCertManager.getInstance(context);
			userCerts = manager.getArrCert();
			RSKSWCertificate userCert = null;

			for(int i=0; i<userCerts.size(); i++)
			{
				RSKSWCertificate cert = (RSKSWCertificate)userCerts.get(i);
				// The loop keeps going after a match, so with duplicate DNs the last match in
				// store order is returned, and null when nothing matches or certDn is null.
				if(certDn != null && (cert.getSubjectDn().equals(certDn)))
				{
					userCert = cert;
				}
			}

			return userCert;
		}
		catch(RSKSWException e)
		{
			throw new RSKSWException(-8062);
		}
	}

}
