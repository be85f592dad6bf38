/*
 * Runs one MoleRequest on a background thread and reports its outcome to a listener on the main
 * thread. doInBackground adds the default headers and sends the call with this task's own client,
 * through the NetworkUtils Apache helper that matches the request's verb. It lets the request
 * parse only 2xx replies: a non-2xx status sets NETWORK_RESPONSE, and any exception sets
 * NETWORK_EXCEPTION. onPostExecute then calls onFailed or onResult.
 */
package com.sollarex.sdks.lib.network;

import android.os.AsyncTask;

import com.sollarex.sdks.common.NetworkError;
import com.sollarex.sdks.lib.utils.MoleLog;

import org.apache.http.impl.client.DefaultHttpClient;

public class TGNetworkAsync<T> extends AsyncTask<Void, MoleResult<T>, MoleResult<T>> {

    private static final String TAG = "ZAsync";
    private MoleRequest<T> mRequest;
    /**
     * One client per task, since NetworkUtils shuts its connection manager down after the call.
     */
    private DefaultHttpClient mHttpClient = new DefaultHttpClient();
   
    public static interface OnRequestListener<T> {
    	public void onResult(T result);
    	public void onFailed(MoleResult errResult);
    }

    public TGNetworkAsync(MoleRequest<T> request) {
        this.mRequest = request;
    }

	/**
	 * Runs on the main thread after cancel, in place of onPostExecute, so the listener gets
	 * neither callback. Shutting the connection manager down closes any connection the background
	 * call still holds.
	 */
	@Override
    protected void onCancelled() {
        super.onCancelled();
        if(mHttpClient != null) {
        	try {
        		mHttpClient.getConnectionManager().shutdown();
        	} catch(Exception e) {
	        	e.printStackTrace();
	        }
        }
    }
    
    @Override
    protected MoleResult<T> doInBackground(Void... params) {
    	mRequest.bindNetworkRequestParams();

        MoleResult<T> networkResult = new MoleResult<T>();
        try {
        	networkResult = request(networkResult);
        	MoleLog.d(TAG, "네트워크 결과 받음");
            if(!networkResult.isOK()) {
                return networkResult;
            }
        } catch(Exception e) {
            e.printStackTrace();
            networkResult.exception(e);
        }

        return networkResult;
    }
    
    private MoleResult<T> request(MoleResult<T> networkResult) {
        try {
        	// A cancel that arrives before sending returns CANCEL without touching the network.
        	if(isCancelled()) {
        		networkResult.error = NetworkError.CANCEL;
        		return networkResult;
        	}
        	if(mRequest.getMethod() == HttpMethod.POST) {
        		networkResult.response = NetworkUtils.postUrl(mRequest, mHttpClient);
        	} else if(mRequest.getMethod() == HttpMethod.GET) {
	        	networkResult.response = NetworkUtils.getUrl(mRequest, mHttpClient);
	        } else if(mRequest.getMethod() == HttpMethod.PUT){
	        	networkResult.response = NetworkUtils.putUrl(mRequest, mHttpClient);
	        } else if(mRequest.getMethod() == HttpMethod.DELETE){
	        	networkResult.response = NetworkUtils.deleteUrl(mRequest, mHttpClient);
	        }
        	// Only 200 to 299 count as success: 204 passes and 304 fails. A verb other than the
        	// four checked leaves the fresh response with status 0, which also fails here.
        	if(networkResult.response.statusCode < 200 || networkResult.response.statusCode > 299) {
                networkResult.error = NetworkError.NETWORK_RESPONSE;
                return networkResult;
            }
            networkResult.error = NetworkError.NONE;		
            // Runs on the background thread, and an exception it throws becomes NETWORK_EXCEPTION
            // through the catch below.
            networkResult.data = mRequest.parseNetworkResponse(networkResult);
        } catch(Exception e) {
            e.printStackTrace();
            networkResult.exception(e);
        }
        
        return networkResult;
    }
    
    @Override
    protected void onProgressUpdate(MoleResult<T>... values) {
    	if(values == null || values.length <= 0 || mOnRequestListener == null) {
    		return;
    	}
    	mOnRequestListener.onResult(values[0].getResultData());
    }

    @Override
    protected void onPostExecute(MoleResult<T> response) {
    	if(mOnRequestListener == null) {
    		return;
    	}
    	
    	if(!response.isOK()) {
    		mOnRequestListener.onFailed(response);
    	} else {
    		mOnRequestListener.onResult(response.getResultData());
    	}
    }

    private OnRequestListener<T> mOnRequestListener;
    
    public void setOnRequestListener(OnRequestListener<T> listener) {
    	mOnRequestListener = listener;
    }

}
