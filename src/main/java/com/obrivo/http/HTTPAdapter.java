/*
 * Sends one GET or POST request on an AsyncTask and reports the outcome to an optional
 * HTTPCallback. StartRequest checks connectivity first and reports failure at once when offline;
 * otherwise doInBackground performs the request and ParseResponce turns the body into either a
 * success string or a failure. When _encoded is set, POST bodies pass through AES.Encrypt and
 * responses through AES.Decode, with POST replies expected as JSON carrying success and data
 * fields. Callbacks reached from the request path run on the task's worker thread, not on the
 * thread that called StartRequest.
 */
package com.obrivo.http;

import android.os.AsyncTask;

import com.obrivo.external.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPAdapter
{
	/**
	 * Assign before StartRequest; while null, results and failures are silently dropped.
	 */
	public HTTPCallback callback = null;
	private String _jsonPost;
	private String _url;
	private boolean _encoded = false;
	private String _method = "GET";
	
	public HTTPAdapter(String url, String method, String jsonPost, boolean encoded)
	{
		_encoded = encoded;
		_jsonPost = jsonPost;
		_method = method;
		_url = url;
	}
	
	public void StartRequest()
	{
		Utils.Log("Request: " + _url + "; " + _jsonPost );
		if(NetworkStateChecker.isOnline() == true)
      new HTTPRequestAsync().execute();
		else
		{
			Utils.Log("Request.Error.NoConnection");
			Error();
		}
	}
	
	private void ParseResponce(String responce)
	{
		Utils.Log("Responce: " + responce );
		// An empty body counts as failure; the HTTP status code is not inspected here, so a
		// non-empty error page still goes on to parsing.
		if(responce.equals(""))
			Error();
		else
		{
			if(_encoded == false)
				Succesed(responce);
			else
			{
				// Encoded GET replies are the encoded text itself, whereas encoded POST replies
				// wrap it in JSON such as {"success":1,"data":"..."}; any other success value, a
				// missing field or malformed JSON reports failure.
				if(_method.equals("GET"))
					Succesed(AES.Decode(responce));
				else
				{
					try
					{
						JSONObject json = new JSONObject(responce);
						int success = json.getInt("success");
						if(success == 1)
						{
							String encodedData = json.getString("data");
							String decoded = AES.Decode(encodedData); 
							Utils.Log("Responce decoded: " + decoded );
							Succesed(decoded);
						}
						else
							Error();
					}
					catch (JSONException e)
					{
						Error();
					}
				}
			}
		}
	}
	
	private void Succesed(String result)
	{
		if(callback != null)
			callback.onRequsetSucceded(result);
	}
	
	private void Error()
	{
		Utils.Log("Responce ERROR" );
		if(callback != null)
			callback.onRequestFailed();
	}
	
  class HTTPRequestAsync extends AsyncTask<String, String, String>
  {
    protected void onPreExecute()
    {
      super.onPreExecute();
    }

    protected String doInBackground( String... data )
    {
      HttpClient httpclient = new DefaultHttpClient();
      try
      {
      	HttpResponse response;
        // Any method string other than "GET" is sent as a POST.
        if(_method.equals("GET"))
        {
        	Utils.Log("HTTP.GET.Request :" + _url );
          HttpGet http = new HttpGet(_url);
          response = httpclient.execute(http);
        }
        else
        {
        	Utils.Log("HTTP.POST.Request :" + _url );
        	
      		HttpPost http = new HttpPost(_url);
        		
	      	if(_encoded == true)
	      	{
	      		Utils.Log("HTTP.POST.Encoded :" + _jsonPost );
	      		String dataPost = AES.Encrypt(_jsonPost);
	      		
	          // Both branches send the payload as a single form field named data; the encoded
	          // branch carries the AES.Encrypt output instead of the raw JSON.
	          List< NameValuePair > nameValuePairs = new ArrayList< NameValuePair >( 1 );
	          nameValuePairs.add( new BasicNameValuePair( "data", dataPost ) );
	          http.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );
	        }
	        else
	        {
	        	Utils.Log("HTTP.POST.Normal :" + _jsonPost );
	          String dataPost = _jsonPost;
	             
	          List< NameValuePair > nameValuePairs = new ArrayList< NameValuePair >( 1 );
	          nameValuePairs.add( new BasicNameValuePair( "data", dataPost ) );
	          http.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );
	        }
          response = httpclient.execute(http);
        }
        
        if(response != null)
        {
          String responseBody = EntityUtils.toString(response.getEntity());
          ParseResponce(responseBody);
        }
        else
        {
        	Utils.Log("ERROR:response Null");
        	Error();
        }
      }
      catch (ClientProtocolException e)
      {
      	Utils.Log("ERROR:ClientProtocolException "+e.getMessage());
        Error();
      }
      catch (UnsupportedEncodingException e)
      {
      	Utils.Log("ERROR:UnsupportedEncodingException "+e.getMessage());
        Error();
      }
      catch (IOException e)
      {
      	Utils.Log("ERROR:IOException "+e.getMessage());
        Error();
      }
      // The only return is null; outcomes travel solely through the callback, which is why
      // onPostExecute does nothing.
      return null;
    }

    protected void onPostExecute(String file_url)
    {
    }
  }
}
