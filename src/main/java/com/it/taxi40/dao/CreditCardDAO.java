/*
 * Sends payment-card, bank-account, driver-status and trip-history requests to a remote service
 * and turns the JSON replies into result objects. Each public request method builds a list of form
 * fields, posts it to the caller-supplied URL through the inherited doPostAndExecute, and hands
 * any non-null reply to parseResult. parseResult fills a ResultDTO from whichever top-level keys
 * it finds and passes nested sections to the card, trip, balance and status parsers here, and to
 * parsers on UserDAO and UrlDAO. Success codes are text: the code checks for "1" as success and
 * sets "-2" as the default failure, while a null reply gives a null result.
 */
package com.it.taxi40.dao;

import com.it.taxi40.dto.CreditCardDTO;
import com.it.taxi40.dto.DriverOtherDTO;
import com.it.taxi40.dto.DriverStatusDTO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.dto.TripDTO;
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
 * Holds no fields, so each call is independent. The only inherited member used is
 * doPostAndExecute, whose reply every method treats as possibly null.
 */
public class CreditCardDAO extends RemoteRequestResponse implements BaseInterface{
	
	/**
	 * Posts the card details under the server's field names and returns the parsed reply, whose
	 * card list is filled only if the reply carries passenger_account_info. Every argument is
	 * forwarded as given, with no local checks on format or length.
	 */
	public ResultDTO addCreditCard(String URL,String userId, String cardNumber,String expiryMonth,String expiryYear,String cvvNumber,String cardHolderName,String language,String tokenId,String deviceSessionId)
	{
		ArrayList<NameValuePair> npv = new ArrayList<NameValuePair>();
		npv.add(new BasicNameValuePair("language",language));	
		npv.add(new BasicNameValuePair("userid",userId));
		npv.add(new BasicNameValuePair("CardNo",cardNumber));
		npv.add(new BasicNameValuePair("ExpireMonth",expiryMonth));
		npv.add(new BasicNameValuePair("ExpireYear",expiryYear));
		npv.add(new BasicNameValuePair("cvc",cvvNumber));
		npv.add(new BasicNameValuePair("card_holder_name",cardHolderName));
		npv.add(new BasicNameValuePair("token_Id",tokenId));
		npv.add(new BasicNameValuePair("deviceSession_Id",deviceSessionId));
		// A null reply returns null rather than a ResultDTO, so callers have to test for null
		// before reading the success code.
		String response=doPostAndExecute(URL, npv);
		if(response!=null)
			return parseResult(response);
		else
			return null;		
	}
	
	/**
	 * Deletes the card identified by cardId for the given user; the reply is parsed the same way
	 * as for addCreditCard.
	 */
	public ResultDTO removeCreditCard(String URL,String userId, String cardId,String language)
	{
		ArrayList<NameValuePair> npv = new ArrayList<NameValuePair>();
		npv.add(new BasicNameValuePair("language",language));	
		npv.add(new BasicNameValuePair("userid",userId));
		// Key casing differs between requests (userid here, UserId in updateDriverStatus and
		// addBankInfo, card_Id, token_Id), so a key cannot be renamed or normalized without
		// changing what is sent.
		npv.add(new BasicNameValuePair("card_Id",cardId));
		String response=doPostAndExecute(URL, npv);
		if(response!=null)
			return parseResult(response);
		else
			return null;
				
	}
	
	/**
	 * Sends the driver's new availability value as given; the result holds only success and
	 * message unless the reply also includes a section that parseResult recognizes.
	 */
	public ResultDTO updateDriverStatus(String URL,String userId, String driverStatus,String language)
	{
		ArrayList<NameValuePair> npv = new ArrayList<NameValuePair>();
		npv.add(new BasicNameValuePair("language",language));	
		npv.add(new BasicNameValuePair("UserId",userId));
		npv.add(new BasicNameValuePair("DriverAvailableStatus",driverStatus));
		String response=doPostAndExecute(URL, npv);
		if(response!=null)
			return parseResult(response);
		else
			return null;
				
	}
	

	/**
	 * Requests one page of the driver's account movements; page is passed through as text and the
	 * page size is fixed at ten, so callers can only vary the page number.
	 */
	public ResultDTO movements(String URL,String user_id,String page,String language)
	{
		ArrayList<NameValuePair> npv = new ArrayList<NameValuePair>();
		npv.add(new BasicNameValuePair("language",language));	
		// Unlike myRides, the user is sent as driver_user_id.
		npv.add(new BasicNameValuePair("driver_user_id",user_id));
		npv.add(new BasicNameValuePair("page",page));
		npv.add(new BasicNameValuePair("limit","10"));
		String response=doPostAndExecute(URL, npv);
		if(response!=null)
			return parseResult(response);
		else
			return null;			
	}
	
	/**
	 * Same paging as movements but keyed by userid; trip lists in the reply arrive through
	 * Amount_info or passenger_trip_info.
	 */
	public ResultDTO myRides(String URL, String user_id,String page,String language)
	{
		ArrayList<NameValuePair> npv = new ArrayList<NameValuePair>();
		npv.add(new BasicNameValuePair("language",language));	
		npv.add(new BasicNameValuePair("userid",user_id));
		npv.add(new BasicNameValuePair("page",page));
		npv.add(new BasicNameValuePair("limit","10"));
		String response=doPostAndExecute(URL, npv);
		if(response!=null)
			return parseResult(response);
		else
			return null;		
	}
	
	/**
	 * Asks for the driver's current state; a status_info section in the reply becomes the
	 * DriverStatusDTO on the result.
	 */
	public ResultDTO driverStatus(String URL, String user_id,String language)
	{
		ArrayList<NameValuePair> npv = new ArrayList<NameValuePair>();
		npv.add(new BasicNameValuePair("language",language));	
		npv.add(new BasicNameValuePair("userid",user_id));
		String response=doPostAndExecute(URL, npv);
		if(response!=null)
			return parseResult(response);
		else
			return null;		
	}
		
	/**
	 * Builds one ResultDTO from any reply; each top-level key is optional and handled on its own,
	 * so one reply may fill several parts of the result. The result starts as failure -2 with a
	 * generic message, so a reply without a success key stays a failure even if its sections
	 * parse.
	 */
	private ResultDTO parseResult(String response)
	{	    
    	ResultDTO result = new ResultDTO();
    	result.setSuccess("-2");
    	result.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
        try {
              // nextValue reads only the first JSON value to learn its type, so a reply that is an
              // array, string or number skips all key handling, while text that is not JSON at all
              // throws and ends in the catch block.
              Object json=new JSONTokener(response).nextValue();
              if(json instanceof JSONObject)
              {
              	JSONObject jo=new JSONObject(response);					
  				
  			
                  if(jo.has("success")){
                  	String success = jo.getString("success");
                  	result.setSuccess(success);
                  }
                  // A reply with no msg key still gets a message, the fixed text Missing msg,
                  // which replaces the generic default.
                  if(jo.has("msg")){
                  	String msg=jo.getString("msg");
                  	result.setMessage(msg);
                  }
                  else
                  	result.setMessage("Missing msg");
                  
                  // The card section may be a single card object or an array of cards; both paths
                  // end as a list.
                  if(jo.has("passenger_account_info")){
                	  	String passenger_account_info=jo.getString("passenger_account_info");
                	  	
                	    	// The nested value is read as text and parsed again, so its first
                	    	// value decides which path applies.
                	    	Object object = new JSONTokener(passenger_account_info).nextValue();
								if(object instanceof JSONObject)
								{
									CreditCardDTO cardDTO = parseCardInfo(passenger_account_info);
									// A single card whose parse failed leaves the card list unset
									// instead of storing an empty list.
									if(cardDTO!=null && cardDTO.getSuccess().equals("1"))
				                	{
										List<CreditCardDTO> list=new ArrayList<CreditCardDTO>();
										list.add(cardDTO);										
				                		result.setCreditCardList(list);
				                	}
								}
								else
								{
									// parseCreditCard returns null when the section is neither an
									// object nor an array, and that null is stored as the list.
									List<CreditCardDTO> list=parseCreditCard(passenger_account_info);
		                    		result.setCreditCardList(list);
								}
		                    }
                  if(jo.has("driver_account_info")){
                	  	String driver_account_info=jo.getString("driver_account_info");
                	  	// Driver details are parsed by UserDAO; a failed parse replaces the
                	  	// overall success and message with the nested ones, so the whole result
                	  	// reports failure even if the top-level success was 1.
                	  	DriverOtherDTO driverOtherDTO=new UserDAO().parseDriverOtherInfo(driver_account_info);
	                  	if(driverOtherDTO!=null && driverOtherDTO.getSuccess().equals("1"))
	                	{
	                  		result.setDriverOther(driverOtherDTO);
	                	}
	                  	else
	                  	{
	                  		result.setSuccess(driverOtherDTO.getSuccess());
	                  		result.setMessage(driverOtherDTO.getMessage());
	                  	}
                    }
                  
                  if(jo.has("Amount_info")){
                  	String tripAmount=jo.getString("Amount_info");
                  	// Both trip keys write the same list; when a reply holds both,
                  	// passenger_trip_info is handled later and its list replaces the one from
                  	// Amount_info.
                  	List<TripDTO> tripList = parseTripAmount(tripAmount);
                  	result.setTripList(tripList);
                  }
                  
                  if(jo.has("passenger_trip_info")){
                	  String tripAmount=jo.getString("passenger_trip_info");
                	  List<TripDTO> tripList = parseTripAmount(tripAmount);
                  	  result.setTripList(tripList);
                  }
                  
                  if(jo.has("driver_total_bal_info")){
                	  String driver_total_bal_info=jo.getString("driver_total_bal_info");
                	  // On success only the earnings figure is copied; on failure the balance
                	  // parser's -2 and generic message override the reply's own success and msg.
                	  ResultDTO resultDTO=parseDriverTotalBalance(driver_total_bal_info);
	                  	if(resultDTO!=null && resultDTO.getSuccess().equals("1"))
	                	{
	                  		result.setDriverTotalEarn(resultDTO.getDriverTotalEarn());
	                	}
	                  	else
	                  	{
	                  		result.setSuccess(resultDTO.getSuccess());
	                  		result.setMessage(resultDTO.getMessage());
	                  	}
                  }
                  
                  if(jo.has("status_info")){
                	  String status_info=jo.getString("status_info");
                	  // Same rule as the balance section: a parsed status is attached, while a
                	  // failed one turns the result into failure -2.
                	  DriverStatusDTO driverStatusDTO=parseDriverStatus(status_info);
	                  	if(driverStatusDTO!=null && driverStatusDTO.getSuccess().equals("1"))
	                	{
	                  		result.setDriverStatus(driverStatusDTO);
	                	}
	                  	else
	                  	{
	                  		result.setSuccess(driverStatusDTO.getSuccess());
	                  		result.setMessage(driverStatusDTO.getMessage());
	                  	}
                  }
                  
                  // Read as a number; if the value cannot be turned into a double, the exception
                  // jumps to the catch block.
                  if(jo.has("DesitioAmount")){
                	  result.setAmount(jo.getDouble("DesitioAmount"));
                  }
              
              }
              else{
            	  // A reply whose first value is not an object keeps failure -2 and the generic
            	  // message.
            	  result.setSuccess("-2");
            	  
	                  if("-2".equals("-2")){
	                  	result.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
	                  }
	                  else{
	                  	result.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : "+response);
	                  }
              }
              
              
			} catch (Exception e) {
              // The catch resets only success and message; lists and objects set before the
              // exception stay on the result, so a caller reading them must check success first.
              e.printStackTrace();
              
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
	 * Registers the user's bank account (holder, bank name, clabe) and parses the reply like the
	 * other requests; a null reply again gives null.
	 */
	public ResultDTO addBankInfo(String URL, String user_id,String nameAccountholder, String nameBank,String clabe,String language)
	{
		ArrayList<NameValuePair> npv = new ArrayList<NameValuePair>();		
		npv.add(new BasicNameValuePair("language",language));	
		npv.add(new BasicNameValuePair("UserId",user_id));
		npv.add(new BasicNameValuePair("holder_name",nameAccountholder));
		npv.add(new BasicNameValuePair("bankname",nameBank));
		npv.add(new BasicNameValuePair("clabe",clabe));
		String response=doPostAndExecute(URL, npv);
		if(response!=null)
			return parseResult(response);
		return null;			
	}	
	
	
	/**
	 * Turns a JSON array of cards into a list holding only entries that parse as objects. Returns
	 * null when the input is not an array or cannot be parsed, and an empty list for an empty
	 * array, so callers must tell these two cases apart.
	 */
	public List<CreditCardDTO> parseCreditCard(String cardInfo)
	{
		try {
			Object json=new JSONTokener(cardInfo).nextValue();
			List<CreditCardDTO> cardList=null;
			if(json instanceof JSONArray)
			{	
				cardList=new ArrayList<CreditCardDTO>();
				JSONArray ja= new JSONArray(cardInfo);
				if(ja.length()!=0)
				{
					for(int i=0;i<ja.length();i++)
					{
						// Each element is taken as text and parsed by parseCardInfo, which reports
						// success 1 for any JSON object; other elements are dropped, so an array
						// of three elements with one non-object gives a list of two.
						String strCardInfo=ja.getString(i);
						CreditCardDTO cardDTO = parseCardInfo(strCardInfo);
		                if(cardDTO!=null && cardDTO.getSuccess().equals("1"))
		                {
		                	cardList.add(cardDTO);
		                }
		                
					}
				}
			}
			else
			{
				cardList=null;
			}
			return cardList;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Always returns a CreditCardDTO, never null; success is 1 for any JSON object, even one with
	 * none of the card keys, so success does not prove that the fields are filled.
	 */
	public CreditCardDTO parseCardInfo(String cardInfo)
	{
		CreditCardDTO cardDTO = new CreditCardDTO();
		cardDTO.setSuccess("-2");
		// On success this default message is left in place, since only the success code is
		// changed.
		cardDTO.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
		
		try {
			Object json=new JSONTokener(cardInfo).nextValue();
			 if(json instanceof JSONObject)
             {
             	JSONObject jo=new JSONObject(cardInfo);		              

                // Each key is optional; an absent key leaves its field unset on the new DTO.
                if(jo.has("passengerCardId")){
                	String cardId=jo.getString("passengerCardId");
                	cardDTO.setPassengerCardId(cardId);
                }
                if(jo.has("passengerCustomerId")){
                	String customerId=jo.getString("passengerCustomerId");
                	cardDTO.setPassengerCustomerId(customerId);
                }
                if(jo.has("OpenPayCardId")){
                	String openPayCardId=jo.getString("OpenPayCardId");
                	cardDTO.setOpenPayCardId(openPayCardId);
                }
                if(jo.has("passengerCardType")){
                  	String passengerCardType=jo.getString("passengerCardType");
                  	cardDTO.setPassengerCardType(passengerCardType);
                 }
                if(jo.has("PassengerCardNo")){
                	String passengerCardNo=jo.getString("PassengerCardNo");
                	cardDTO.setPassengerCardNo(passengerCardNo);
                }
                if(jo.has("passengerUserId")){
                	String passengerUserId=jo.getString("passengerUserId");
                	cardDTO.setPassengerUserId(passengerUserId);
                }
                if(jo.has("passengerCardStatus")){
                	String passengerCardStatus=jo.getString("passengerCardStatus");
                	cardDTO.setPassengerCardStatus(passengerCardStatus);
                }
                
                cardDTO.setSuccess("1");
             }else{
            	 
            	 // Non-object input, such as an array, keeps success -2.
            	 cardDTO.setSuccess("-2");
            	  
            	  if("-2".equals("-2")){
            		  cardDTO.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
	                  }
	                  else{
	                	  cardDTO.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : "+cardInfo);
	                  }
             }
			
		} catch (Exception e) {
			e.printStackTrace();
			
			cardDTO.setSuccess("-2");
            if("-2".equals("-2")){
            	cardDTO.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
                }
                else{
                	cardDTO.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\nException : "+e.getMessage()+"\nResponse : "+cardInfo);
                }
		}
		return cardDTO;
	}
	
	/**
	 * Same shape as parseCreditCard: null for non-array or unparsable input, an empty list for an
	 * empty array, and failed entries skipped.
	 */
	public List<TripDTO> parseTripAmount(String tripAmount)
	{
		try {
			Object json=new JSONTokener(tripAmount).nextValue();
			List<TripDTO> tripList=null;
			if(json instanceof JSONArray)
			{
				tripList = new ArrayList<TripDTO>();
				JSONArray ja = new JSONArray(tripAmount);
				if(ja.length()!=0)
				{
					for(int i=0;i<ja.length();i++)
					{
						String tripInfo = ja.getString(i);
						// Each trip is parsed by UrlDAO.parseTripInfo; only entries reporting
						// success 1 are kept.
						TripDTO tripDTO=new UrlDAO().parseTripInfo(tripInfo);
						if(tripDTO!=null && tripDTO.getSuccess().equals("1"))
						{
							tripList.add(tripDTO);
						}
					}
				}			
			}
			else
			{
				tripList=null;
			}
			return tripList;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Reads the nested balance section into a ResultDTO used only to carry success, message and
	 * DriverTotalEarn. Any JSON object counts as success, so an object without DriverTotalEarn
	 * yields success 1 with earnings left unset, which parseResult then copies.
	 */
	public ResultDTO parseDriverTotalBalance(String driverTotalBalance)
	{
		ResultDTO dto = new ResultDTO();
		dto.setSuccess("-2");
		dto.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
		
		try {
			Object json=new JSONTokener(driverTotalBalance).nextValue();
			 if(json instanceof JSONObject)
             {
             	JSONObject jo=new JSONObject(driverTotalBalance);					
  				
                if(jo.has("DriverTotalEarn")){
                	// The earnings are kept as text, not converted to a number.
                	String driverTotalEarn = jo.getString("DriverTotalEarn");
                	dto.setDriverTotalEarn(driverTotalEarn);
                	
                }
                dto.setSuccess("1");

             }else{
            	 
            	 dto.setSuccess("-2");
           	  
           	  if("-2".equals("-2")){
           		  dto.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
               }
               else{
               	dto.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : "+driverTotalBalance);
               }
           }
			
		} catch (Exception e) {
			e.printStackTrace();
			
			dto.setSuccess("-2");
            if("-2".equals("-2")){
            	dto.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
                }
                else{
                	dto.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\nException : "+e.getMessage()+"\nResponse : "+driverTotalBalance);
                }
		}
		return dto;
	}
	

	/**
	 * Reads availability and job counts into a DriverStatusDTO; like the other nested parsers it
	 * never returns null and marks any JSON object as success 1.
	 */
	public DriverStatusDTO parseDriverStatus(String driverStatus)
	{
		DriverStatusDTO statusDTO = new DriverStatusDTO();
		statusDTO.setSuccess("-2");
		statusDTO.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
		
		try {
				Object json=new JSONTokener(driverStatus).nextValue();
				 if(json instanceof JSONObject)
	             {
	             	JSONObject jo=new JSONObject(driverStatus);
	                
	                  if(jo.has("DriverAvailableStatus")){
	                	   String driver_available_status = jo.getString("DriverAvailableStatus");
	                	   statusDTO.setDriverAvailableStatus(driver_available_status);
	                  }
	                  
	                  // The counts stay as strings, so any arithmetic on them needs parsing by the
	                  // caller.
	                  if(jo.has("totalTodayFinishJobs")){
		                	   String totalTodayFinishJobs = jo.getString("totalTodayFinishJobs");
		                	   statusDTO.setTotalTodayFinishJobs(totalTodayFinishJobs);
		              }
	                  
	                  if(jo.has("totalCompletedJobs")){
		                	   String totalCompletedJobs = jo.getString("totalCompletedJobs");
		                	   statusDTO.setTotalCompletedJobs(totalCompletedJobs);
		              }
	                  statusDTO.setSuccess("1");
	             
	             }else{
	            	 
	            	 // Non-object input keeps failure -2, which parseResult then copies into the
	            	 // overall result.
	            	 statusDTO.setSuccess("-2");

		              if("-2".equals("-2")){
		            	  statusDTO.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
		              }
		              else{
		            	  statusDTO.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : "+driverStatus);
		              }
	             }
				
			} catch (Exception e) {
				e.printStackTrace();
				
				statusDTO.setSuccess("-2");
	            if("-2".equals("-2")){
	            	statusDTO.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
	                }
	                else{
	                	statusDTO.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\nException : "+e.getMessage()+"\nResponse : "+driverStatus);
	                }
			}
		return statusDTO;
	}
}
