package kbli.mobile.common.plugin.pki;

import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.StringTokenizer;

import kbli.mobile.common.plugin.Encrypt.SeedKey;
import kbli.mobile.common.plugin.Multipart.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

//ServerConnector를 상속
//통신결과를 분할함 > 파싱함 > Line 단위로 읽음
public class NetServerConnector extends ServerConnector {

	public NetServerConnector(String u) throws MalformedURLException {
		super(u);
	}

	public NetServerConnector(String u, int timeout) throws MalformedURLException {
		super(u, timeout);
	}
	
	public NetResult parseResult() throws ProtocolException {
		NetResult rst = new NetResult();
	
		String result = super.post();
		String rstString = result.replace(VolleySingleton.decodeString(""), "").trim();
		
		StringTokenizer tokenizer = new StringTokenizer(rstString, SeedKey.xorString(""));  //StringTokenizer()를 사용해서 필드들을 분할할 수 있다.
		
		// Error Message 체크
		try {
			JSONObject json = new JSONObject(rstString);
			
			if(VolleySingleton.decodeString("").equals(json.getString(SeedKey.xorString("")))){ 
				rst.setMessage(VolleySingleton.decodeString("")); //message를 담아준다.
			}
		} catch (JSONException e) {
			rst.setMessage(SeedKey.xorString(""));
		}
		
		while (tokenizer.hasMoreTokens()) { //StringTokenizer()로 부터 분할할 것이 남았는가의 여부를 판단한다, 또한, 분할할 것이 남아있으면 true을 되돌려준다.
			String tok = tokenizer.nextToken();
			rst.addLine(tok);
		}
		
		return rst;
	}
}
