package com.it.taxi40.dao;

import com.it.taxi40.dto.CityDTO;
import com.it.taxi40.dto.DriverDTO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.utils.BaseInterface;
import com.it.taxi40.utils.RemoteRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fetches cities and nearby drivers over POST and turns the JSON reply into a ResultDTO.
 */
public class CityDAO extends RemoteRequestResponse implements
BaseInterface{
	
	/**
	 * Returns null only when no response text came back, so callers must tell "no reply" (null)
	 * apart from a failed reply (success "-2").
	 */
	public ResultDTO getCityList(String URL,String language)
	{
		ArrayList<NameValuePair> npv = new ArrayList<NameValuePair>();
		npv.add(new BasicNameValuePair("language",language));
		String response=doPostAndExecute(URL, npv);
		if(response!=null)
			return parseCityList(response);
		else
			return null;			
	}
	
	/**
	 * Reuses parseCityList because that parser also reads the "driver_info" key. The coordinates
	 * are sent as text exactly as passed.
	 */
	public ResultDTO getDriverList(String URL,String latitude,String longitude,String language)
	{
		ArrayList<NameValuePair> npv = new ArrayList<NameValuePair>();
		npv.add(new BasicNameValuePair("language",language));
		npv.add(new BasicNameValuePair("sourceLat",latitude));
		npv.add(new BasicNameValuePair("sourceLong",longitude));
		String response=doPostAndExecute(URL, npv);
		if(response!=null)
			return parseCityList(response);
		else
			return null;		
	}
	
	private ResultDTO parseCityList(String response)
	{	    
    	// These defaults stand unless the reply overrides them. A reply without "success" keeps
    	// "-2", and one without "msg" gets "Missing msg" instead of this text.
    	ResultDTO result = new ResultDTO();
    	result.setSuccess("-2");
    	result.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
        try {
              // Peeking at the first value sends a reply that is not a JSON object, such as an
              // array or bare text, to the failure branch instead of throwing.
              Object json=new JSONTokener(response).nextValue();
              if(json instanceof JSONObject)
              {
              	JSONObject jo=new JSONObject(response);					
  				
  			
                  if(jo.has("success")){
                  	String success = jo.getString("success");
                  	result.setSuccess(success);
                  }
                  if(jo.has("msg")){
                  	String msg=jo.getString("msg");
                  	result.setMessage(msg);
                  }
                  else
                  	result.setMessage("Missing msg");
                  
                	// Each list is set only when its parser returns non-null. An absent key, a
                	// non-array value or a parse error leaves that list unset on the result.
                	if(jo.has("city_info")){
                    	String cityInfo=jo.getString("city_info");
                    	List<CityDTO> cityList=parseCityInfo(cityInfo);
                    	if(cityList!=null)
                    		result.setCityList(cityList);
                    }
                	
                    if(jo.has("driver_info")){
                    	String driverInfo=jo.getString("driver_info");
                    	List<DriverDTO> driverlist=parseDriverInfo(driverInfo);
                    	if(driverlist!=null)
                    		result.setDriverList(driverlist);
                    }                    
              }else{
            	 
            	  result.setSuccess("-2");
            	  
            	  if("-2".equals("-2")){
	                  	result.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
	                  }
	                  else{
	                  	result.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : "+response);
	                  }
              }
              
              
			} catch (Exception e) {
              e.printStackTrace();
              
              // Any exception also overwrites a success value already read from the reply, so a
              // partial parse is never reported with the server's success code.
              result.setSuccess("-2");
              if("-2".equals("-2")){
                  	result.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
                  }
                  else{
                  	result.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\nException : "+e.getMessage()+"\nResponse : "+response);
                  }
			}
          return result;
	}
	
	/**
	 * Returns null for a non-array value or on any exception, and an empty list for an empty
	 * array. Elements that are not JSON objects are skipped without error.
	 */
	private List<CityDTO> parseCityInfo(String cityInfo)
	{
			
		try {
			Object json=new JSONTokener(cityInfo).nextValue();
			List<CityDTO> cityList=null;
			if(json instanceof JSONArray)
			{	
				cityList=new ArrayList<CityDTO>();
				JSONArray ja= new JSONArray(cityInfo);
				if(ja.length()!=0)
				{
					for(int i=0;i<ja.length();i++)
					{
						String city_info=ja.getString(i);
						if((new JSONTokener(city_info).nextValue() instanceof JSONObject))
						{
							CityDTO cityDTO = new CityDTO();
							JSONObject jo=new JSONObject(city_info);
		                    										
							if(jo.has("MapId")){
			                	String city_Id=jo.getString("MapId");
			                	cityDTO.setMapId(city_Id);
			                }
							
		                  if(jo.has("MapCity")){
		                    	String city_name=jo.getString("MapCity");
		                    	cityDTO.setMapCity(city_name);
		                   }
		             	
		                   
		                   // Entries are added even when both keys are missing, which leaves an
		                   // empty CityDTO in the list.
		                   cityList.add(cityDTO);
		                   
						}
					}
				}
			}
			else
			{
				cityList=null;
			}
			
			return cityList;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Follows the same null and empty rules as parseCityInfo. One bad number anywhere, such as a
	 * non-integer driverUserId or a non-numeric coordinate, throws and discards the whole list,
	 * not just that driver.
	 */
	private List<DriverDTO> parseDriverInfo(String driverInfo)
	{
			
		try {
			Object json=new JSONTokener(driverInfo).nextValue();
			List<DriverDTO> driverList=null;
			if(json instanceof JSONArray)
			{
				driverList=new ArrayList<DriverDTO>();
				JSONArray ja= new JSONArray(driverInfo);
				if(ja.length()!=0)
				{
					for(int i=0;i<ja.length();i++)
					{
						String driver_info=ja.getString(i);
						if(new JSONTokener(driver_info).nextValue() instanceof JSONObject)
						{
							DriverDTO driverDTO = new DriverDTO();
							JSONObject jo=new JSONObject(driver_info);
		                    
		                    if(jo.has("driverUserId")){
		                    	String driverUserId=jo.getString("driverUserId");
		                    	driverDTO.setDriverId(Integer.parseInt(driverUserId));
		                    }
		                    
		                    if(jo.has("driverLat")){
		                    	String driverLat=jo.getString("driverLat");
		                    	driverDTO.setLatitude(Double.parseDouble(driverLat));
		                    }
							
		                    if(jo.has("driverLong")){
		                    	String driverLong=jo.getString("driverLong");
		                    	driverDTO.setLongitude(Double.parseDouble(driverLong));
		                    }
		                    
		                    if(jo.has("DriverOnRideStatus")){
		                    	String DriverOnRideStatus=jo.getString("DriverOnRideStatus");
		                    	driverDTO.setDriverStatus(DriverOnRideStatus);
		                    }
		                    // A driver is kept only when both coordinates are non-zero, so an
		                    // entry sitting exactly on 0.0 for either axis never reaches the list.
		                    if(driverDTO.getLatitude()!=0.0 && driverDTO.getLongitude()!=0.0)
		                    driverList.add(driverDTO);
						}
					}
				}
			}
			else
			{
				driverList=null;
			}
			
			return driverList;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
