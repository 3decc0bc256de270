package com.zenlano.business;

import java.util.Calendar;

import com.zenlano.business.resources.LibraryResourceString;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.ISettings;
import com.zenlano.interfaces.ISettings.SettingType;
import com.zenlano.interfaces.IViewType;

/*****************************************************
 * PasswordPolicyBase.java
 * Purpose: Provides password formation rules as set 
 * by the organization and provides methods to enforce
 * these rules such as password compliance with the 
 * rules, setting and maintaining lockout mode parameters.
 * 
*****************************************************/
public class PasswordPolicyBase {
    /**
     * LockoutAction represents the type of lockout conditions for maximum invalid password attempts reached
     * Nothing:- Doing nothing
     * Lockout:- Temporary lock, will be unlocked automatically after a period of time
     * WarnLastChanceBeforeWipe:- Warning that the next failed attempt will wipe the data
     * WipeData:- Wipes user password and data
     */
	public static enum LockoutAction {
		/**
		 * logInvalidAttempts returns one of these. WarnLastChanceBeforeWipe is returned only when
		 * wiping is enabled.
		 */
		Nothing,
		Lockout,
		WarnLastChanceBeforeWipe,
		WipeData
	}	

     /**
      * The lockout duration is in minutes.
      */
     private static final int DEFAULT_LOCKOUT_DURATION = 2;
     private static final boolean DEFAULT_LOCKOUT_ENABLED = true;
     private static final int DEFAULT_PASSWORD_ATTEMPTS = 3;
     private static final int DEFAULT_MIN_LENGTH = 4;
     private static final int DEFAULT_MIN_COMPLEX_CHARS = 0;
     private static final boolean DEFAULT_WIPE_DATA = false;
     private static final int DEFAULT_MIN_UPPER_ALPHA_CHARS = 0;
     private static final int DEFAULT_MIN_LOWER_ALPHA_CHARS = 0;
     private static final int DEFAULT_MIN_NUMERIC_CHARS = 0;

      private static final String  MAXIMUM_FAILED_ATTEMPTS_MESSAGE ="The maximum number of failed attempts allowed has been reached. The application has been locked out for %s minutes.";
      private static final String  MINIMUM_LENGTH_VIOLATION ="You must enter at least %s character(s). ";
      private static final String  MINIMUM_COMPLEX_CHARACTER_VIOLATION ="You must enter at least %s complex character(s) [upper case alpha, numeric or punctuation]. ";
      private static final String  MINIMUM_UPPER_ALPHA_CHARACTER_VIOLATION = "You must enter at least %s upper case character(s). ";
      private static final String  MINIMUM_LOWER_ALPHA_CHARACTER_VIOLATION = "You must enter at least %s lower case character(s). ";
      private static final String  MINIMUM_NUMERIC_CHARACTER_VIOLATION =  "You must enter at least %s numeric character(s). ";
      private static final String  REVIEW_PASSWORD_REQUIREMENTS =  "Please review the following password requirement(s):";
      private static final String  ALLOWED_CHARACTER_VIOLATION =  "The entered character is not allowed please enter alphabets,numbers or punctuation characters only.";
      private static final String  PASSWORD_COMPLIANCE_MESSAGE = "Please change your password as your current password doesn't meet your organizations password complexity requirements.";
      private static boolean _passwordChanged = false;
      private static IBasePresenter _changePasswordPresenter = null;
      private static IViewType _viewTypeChangePasswordPresenter = null;
      private static IBaseView _viewLoginPresenter = null;
      private ISettings _settings = null;
      private int _minimumLength = DEFAULT_MIN_LENGTH;
      private int _minimumComplexCharacters = DEFAULT_MIN_COMPLEX_CHARS;
      private int _minUpperAlphaChars = DEFAULT_MIN_UPPER_ALPHA_CHARS;
      private int _minLowerAlphaChars = DEFAULT_MIN_LOWER_ALPHA_CHARS;
      private int _minNumericChars = DEFAULT_MIN_NUMERIC_CHARS;
      private boolean _lockoutEnabled = DEFAULT_LOCKOUT_ENABLED;
      private int _attemptsBeforeLockout = DEFAULT_PASSWORD_ATTEMPTS;
      private int _lockoutDuration = DEFAULT_LOCKOUT_DURATION;
      private boolean _wipeData = DEFAULT_WIPE_DATA;
      private String _errorMessage ="";
      private int _currentInvalidAttempts = 0;
      /**
       * Starting the lockout time at the lockout duration plus 180 minutes in the past makes
       * getMinutesToUnlock return 0, so a new policy never begins locked. With the default 2
       * minute duration the stamp is 182 minutes ago.
       */
      private HDateTime _lockoutTime = new HDateTime().add(Calendar.MINUTE, -(_lockoutDuration+180)); //default the lockout time into the past
   
      private LockoutAction _lockoutAction = LockoutAction.Nothing;
    /**
     * Default constructor
     */
    public PasswordPolicyBase(){
        loadCurrentSettings();     
        setErrorMessage("");
    }
    
    /**
     * The views and presenter are stored in static fields, so the most recent construction
     * replaces them for every instance.
     */
    public PasswordPolicyBase(ISettings settings, IBaseView currentView, IViewType viewchangePasswordPresenter,IBasePresenter changePasswordPresenter,boolean loadSettings){
        _settings = settings;
        _viewLoginPresenter = currentView;
        _viewTypeChangePasswordPresenter = viewchangePasswordPresenter;
        _changePasswordPresenter = changePasswordPresenter;
        // This constructor requires a non-null change-password presenter and marks its view as
        // open before anything else happens.
        _changePasswordPresenter.viewHasBeenClosed(false);
        if (loadSettings)
        	loadCurrentSettings();     
        setErrorMessage("");
    }
    
    /** Create an explicit password policy, this does not associate to ChangePasswordPresenter
     * 
     * @param settings
     * @param loadSettings
     */
    public PasswordPolicyBase(ISettings settings, boolean loadSettings){
        _settings = settings;
        if (loadSettings)
        	loadCurrentSettings();     
        setErrorMessage("");
    }
    /**
     * Allows the View to determine if it should close because the password was successfully changed
     * @return true if the password was changed
     */
    public static boolean getPasswordChanged() {
     // This flag is static, so it is shared by all policies and must be cleared explicitly through
     // setPasswordChanged.
     return _passwordChanged;
    }
    
    public static void setPasswordChanged(boolean value) {
     _passwordChanged = value;
    }
    
    private void loadCurrentSettings() {
        if(_settings !=null){
            setMinLength(_settings.getValueAsInt("MinimumCharacterRequirements",SettingType.CONFIGPERACCOUNT));
            setMinComplexCharacters(_settings.getValueAsInt("ComplexCharacterRequirements",SettingType.CONFIGPERACCOUNT));
            setMinUpperAlphaChars(_settings.getValueAsInt("MinUpperAlphaChars",SettingType.CONFIGPERACCOUNT));
            setMinLowerAlphaChars(_settings.getValueAsInt("MinLowerAlphaChars",SettingType.CONFIGPERACCOUNT));
            setMinNumericCharacters(_settings.getValueAsInt("MinNumericChars",SettingType.CONFIGPERACCOUNT));
            setLockoutEnabled(_settings.getValueAsBoolean("LockoutFeature",SettingType.CONFIGPERACCOUNT));
            setAttemptsBeforeLockout(_settings.getValueAsInt("AttemptsBeforeLockout",SettingType.CONFIGPERACCOUNT));
            setLockoutDuration(_settings.getValueAsInt("LockoutRestrictionInMinutes",SettingType.CONFIGPERACCOUNT));
            setWipeData(_settings.getValueAsBoolean("LockoutWipeData",SettingType.CONFIGPERACCOUNT));
            // The lockout time and attempt count are restored from settings, so a lockout persists
            // across new instances. This replaces the default past time set at construction.
            setLockoutTime(HDateTime.valueOf(_settings.getValueAsLong("LockoutTime", ISettings.SettingType.CONFIGPERACCOUNT)));
            setCurrentInvalidAttempts(_settings.getValueAsInt("CurrentInvalidAttempts", ISettings.SettingType.CONFIGPERACCOUNT));
        }
    }
    
    /**
     * Launches the change password view.
     * @return true if the view was launched, false if no view is available.
     */
    public boolean launchChangePassword() {
        if (_viewLoginPresenter != null){
         // This assumes the presenter was given through the view-aware constructor. Otherwise this
         // line fails with a null presenter.
         _changePasswordPresenter.viewHasBeenClosed(false);		
         _viewLoginPresenter.showNotification(PASSWORD_COMPLIANCE_MESSAGE);
        _viewLoginPresenter.startView(_viewTypeChangePasswordPresenter,_changePasswordPresenter);
        return true;
		}  
		else {
			 Logger.info("Login", "View is null for PasswordPolicy. Cannot launch LoginChangePassword");
			 return false;
		}		
    }
    
    /**
     * Gets the minimum password length where the password will be used for comparison
     * @return The minimum password length.
     */

    public Integer getMinimumLength() {
        return _minimumLength;    
    }
    
    /**
     * Sets the minimum length.
     * @param length The minimum length.
     */

     public void setMinLength(Integer length){
         _minimumLength = length;
     }
     
    /**
     * Minimum complex characters required.  A complex character is an upper-case letter, a digit or punctuation.
     * @return The minimum number of complex characters.
     */

    public Integer getMinComplexChars() {
        return _minimumComplexCharacters;
    }
    
   /**
     * Sets minimum complex chars.
     * @param count The minimum count of complex characters.
     */     
    public void setMinComplexCharacters(Integer count){
        _minimumComplexCharacters = count;
    }
    
    /**
     * Sets the minimum upper alpha characters required
     * 
     * @param count the minimum count of upper alpha characters required
     */
    public void setMinUpperAlphaChars(int count) {
    	_minUpperAlphaChars = count;
    }

    /**
     * Gets the minimum upper alpha characters required
     * 
     * @return the minimum count of upper alpha characters required
     */
    public int getMinUpperAlphaChars() {
    	return _minUpperAlphaChars;
    }


    /**
     * Sets the minimum lower alpha characters required
     * 
     * @param count the minimum count of lower alpha characters required
     */
    public void setMinLowerAlphaChars(int count) {
    	_minLowerAlphaChars = count;
    }

    /**
     * Gets the minimum lower alpha characters required
     * 
     * @return the minimum count of lower alpha characters required
     */
    public int getMinLowerAlphaChars() {
    	return _minLowerAlphaChars;
    }


    /**
     * Sets the minimum numeric characters required
     * 
     * @param count the minimum count of numeric characters required
     */
    public void setMinNumericCharacters(int count) {
    	_minNumericChars = count;
    }

    /**
     * Gets the minimum numeric characters required
     * 
     * @return the minimum count of numeric characters required
     */
    public int getMinNumericChars() {
    	return _minNumericChars;
    }


    
    /**
     * Gets whether lockout enabled or not.
     * @return Boolean indicating lockout enabled or not.
     */
    public boolean getLockoutEnabled(){
    	return _lockoutEnabled;
    }
    
   /**
    * Sets the lockout enabled flag.
    * @param enabled The enabled.
    */
     public void setLockoutEnabled(boolean enabled){
         _lockoutEnabled = enabled;

     }

   /**  
    *Number of attempts user is allowed before lockout
    * @return The attempts before lock out.
    */
      public int getAttemptsBeforeLockout(){
    	  return _attemptsBeforeLockout;
      }

      /**
       * Sets the attempts before lockout.
       * @param attempts The attempts before lockout.
       */
       public void setAttemptsBeforeLockout(int attempts){
           _attemptsBeforeLockout = attempts;
       }

       /**
        *Lockout period in minutes
        * @return The Lockout duration.
        */
        public Integer getLockoutDuration(){
            return _lockoutDuration;
        }

        /**
         * Sets the lockout duration.
         * @param duration The duration.
         */
         public void setLockoutDuration(int duration){
             _lockoutDuration = duration;

         }

         /**
          * Wipe data boolean
          * @return true if data is wiped when the maximum attempts are reached
          */

        public boolean getWipeData(){

        	return _wipeData;
        }

        /**
         * Sets the wipe data.
         * @param wipeData to wipe out data.
         */
         public void setWipeData(boolean wipeData){
            _wipeData = wipeData;
         }

         /**
     		 * Gets the lock out message.
     		 * @return the lock out message.
     		 */
    		public String getLockOutMessage()
    		{
    			// The duration is read at call time, so the message reflects the most recently
    			// loaded setting.
    			return String.format(MAXIMUM_FAILED_ATTEMPTS_MESSAGE,
    					getLockoutDuration());
    		}


       /**
        * Gets the registered error message and clears it.
        *
        * @return the registered error message.
        */
        public String getErrorMessage(){
            String message ="";
            // Reading the message clears it, so a second call returns an empty string until a new
            // message is set.
            if( _errorMessage.length() > 0){
                 message = _errorMessage;
                setErrorMessage("");
                }else{
                  message = _errorMessage;
                }
         return message;
       }

            /**
             * Sets the error message.
             *
             * @param message the message.
             */

            protected void setErrorMessage(String message){
            	_errorMessage= message;
            }

            /**
        	 * Gets the current invalid password attempt count
        	 *
        	 */
    		public Integer getCurrentInvalidAttempts()
    		{
    			return _currentInvalidAttempts;
    		}

            /**
        		 * Sets the current invalid attempts with the value passed in
        		 *
        		 * @param value The value to set it to
        		 */
        		protected void setCurrentInvalidAttempts(Integer value){
        			_currentInvalidAttempts = value;
        			// Setting the value writes it to settings as well, so loading from settings in
        			// loadCurrentSettings also writes the same value back.
        			if (_settings != null)
        				_settings.setValue("CurrentInvalidAttempts", String.valueOf(_currentInvalidAttempts), ISettings.SettingType.CONFIGPERACCOUNT);
        		}

            /**
       		 * Returns the lockout time
       		 *
       		 */
            private HDateTime getLockoutTime(){
       			return _lockoutTime;
       		}

            /**
       		 * Sets the lockout time to the time passed in
       		 */
            protected void setLockoutTime(HDateTime value){
            	_lockoutTime = value;
            	if (_settings != null)
            		_settings.setValue("LockoutTime", String.valueOf(_lockoutTime.getTime()), ISettings.SettingType.CONFIGPERACCOUNT);
       		}

         /**
           * Validates password against the password complexity requirements
         * @param password The password to be validated
         * @param forBusinessRules true to ignore the force change setting
         * @return True for valid password and false for invalid password 
         */
        
            public boolean isPasswordCompliant(String password, boolean forBusinessRules){
                boolean isPasswordCompliant = false;
                boolean isCharAllowed = false;
                boolean isComplexCharValid = false;
                boolean isLengthValid = false;	
                boolean isUpperChar = false;	
                boolean isLowerChar = false;	
                boolean isNumericChar = false;	
                String originalMessage = "";
                boolean isForceChangeCompliant = false; 

                // Settings are reloaded on every check, so the values in ISettings override any
                // rules set through the setters since the last load. Reloading also reads back the
                // persisted lockout time and attempt count.
                loadCurrentSettings();
                // The validators each overwrite the error message, so only the message built below
                // matters. The order of the calls does not affect the result.
                isCharAllowed = validatePasswordCharacters(password);
                originalMessage = REVIEW_PASSWORD_REQUIREMENTS;
                isComplexCharValid = validateComplexCharacters(password);
                isLengthValid =  validateLength(password);
                isUpperChar = validateUpperAlphaCharacters(password);
                isLowerChar = validateLowerAlphaCharacters(password);
                isNumericChar = validateNumericCharacters(password);

                //For business rule validations the force change setting is ignored.
                String strForceChange=null;
                // Short-circuit order matters here. With forBusinessRules true the setting is
                // never read, and strForceChange is only assigned when that branch is evaluated.
                // This line dereferences _settings, so a policy built without settings fails here.
                if(forBusinessRules ||
                		 Utilities.isNullOrEmpty(strForceChange=_settings.getValue("pwForceChange",SettingType.CONFIGPERACCOUNT))
                		  || Utilities.toBoolean(strForceChange)==false){
                	
                    isForceChangeCompliant = true;
                }

                if (isLengthValid == false){
                    originalMessage = originalMessage + "\n\n" + String.format(MINIMUM_LENGTH_VIOLATION, getMinimumLength());
                }
                if(isCharAllowed == false){
                	originalMessage = originalMessage + "\n\n" + ALLOWED_CHARACTER_VIOLATION;

                }
                if (isComplexCharValid == false){
                    originalMessage = originalMessage + "\n\n" + String.format(MINIMUM_COMPLEX_CHARACTER_VIOLATION, getMinComplexChars());
                }

                if (isUpperChar == false){
                    originalMessage = originalMessage + "\n\n" + String.format(MINIMUM_UPPER_ALPHA_CHARACTER_VIOLATION, getMinUpperAlphaChars());
                }

                if (isLowerChar == false){
                    originalMessage = originalMessage + "\n\n" + String.format(MINIMUM_LOWER_ALPHA_CHARACTER_VIOLATION, getMinLowerAlphaChars());
                }

                if (isNumericChar == false) {
                    originalMessage = originalMessage + "\n\n" + String.format(MINIMUM_NUMERIC_CHARACTER_VIOLATION, getMinNumericChars());
                }

                // This text is added with no "\n\n" separator, unlike the other requirements, so
                // it runs straight onto the previous line.
                if (!isForceChangeCompliant)
                {
                	originalMessage = originalMessage +  LibraryResourceString.Password_NonCompliant.toString();
                }
                // On failure every broken rule is listed together. On success the error message
                // keeps whatever it held before, and the validators' own setErrorMessage calls
                // only happen on failure.
                if(isCharAllowed == false || isLengthValid == false ||isComplexCharValid == false  || isUpperChar == false ||
               isLowerChar == false || isNumericChar == false || !isForceChangeCompliant)
                {
                	isPasswordCompliant = false;
                	setErrorMessage(originalMessage);	
                } else
                	isPasswordCompliant = true;
                
                // This repeats the flag test above, so it always equals isPasswordCompliant.
                return (isPasswordCompliant && isForceChangeCompliant &&
                		isCharAllowed && isLengthValid && isComplexCharValid && 
                		isUpperChar && isLowerChar && isNumericChar);

                
          }
            
         /**
          * Sets what action to take in response to a lockout, locked, wipeData or warn only
          * @param action LockoutAction to take
          */
            private void setLockoutAction(LockoutAction action) {
             _lockoutAction = action;
            }

          /**
           * Returns what action to take in response to a lockout. Effectively the state of the PasswordPolicy.
           * @return LockoutAction corresponding to the state.
           */
            public LockoutAction getLockoutAction () {
                            return _lockoutAction;
            }

           /**
		    *Validates that the password entered is at least the minimum threshold of characters long. The
		    *minimum is defined by minimum_length.
		    *@param password: The password to be validated
		    *@return True if greater than minimum or False if less than minimum.            
           */
           
           private boolean validateLength(String password){
        	   boolean lengthValid = true;
               int length = password.length();
               // When the minimum length is 0 or less, every password passes, including an empty
               // one.
               if(length < getMinimumLength()){ 
                   setErrorMessage(String.format(MINIMUM_LENGTH_VIOLATION, getMinimumLength().toString()));
                   Logger.info("PASSWORD_POLICY", _errorMessage);
                   lengthValid = false;
               }
            return lengthValid;
           }

		   /**
		     * Validates that the number of upper case characters entered in the password is equal to
		     * or exceeds the minimum_upper_alpha_chars threshold.
		     * @param password : The password to validate
		     * @return True if minimum or more upper case characters are used and false otherwise.
		    **/		   
        private boolean validateUpperAlphaCharacters(String password){
            boolean isValidUpperCharacters = true;
             int upperCharCount = PasswordPolicyBase.upperAlphaCharCount(password);
             if(upperCharCount < getMinUpperAlphaChars()){ 
                 setErrorMessage(String.format(MINIMUM_UPPER_ALPHA_CHARACTER_VIOLATION, getMinUpperAlphaChars()));
                 Logger.info("PASSWORD_POLICY", _errorMessage);	
                 isValidUpperCharacters = false;
             }	
         return isValidUpperCharacters;	
        }

        /**
         * Returns the count of upper case characters within the password
         * @param password: The password
         * @return The total count of upper case characters within the password.
         */
        private static int upperAlphaCharCount(String password){
        	char currentChar;
            Integer count = 0;
            char[] passwordCharacters = password.toCharArray();	
             for(int i=0; i < passwordCharacters.length; i++){
            	 currentChar = passwordCharacters[i];
                  if(Character.isUpperCase(currentChar)){
                 count++;
                  }
             }
             return count;
        }

        /**
         * Validates that a sufficient number of lower case characters used or not - default is 0
         * specified by minimum_lower_alpha_chars 
         * @param password: The password to be validated.
         * @return True or false depending on if the password contained the minimum threshold.	 
         */
        private boolean validateLowerAlphaCharacters(String password){	
        	boolean isValidLowerCharacters = true;
             int lowerCharCount = PasswordPolicyBase.lowerAlphaCharCount(password);
             if(lowerCharCount < getMinLowerAlphaChars()){ 
                 setErrorMessage(String.format(MINIMUM_LOWER_ALPHA_CHARACTER_VIOLATION, getMinLowerAlphaChars()));
                 Logger.info("PASSWORD_POLICY", _errorMessage);	
                 isValidLowerCharacters = false;
             }
         return isValidLowerCharacters;	
        }

        /**
         * Returns a count of the lower case characters within the password
         * @param password The password to be checked
         * @return The number of lower case characters in the password.
         */	 
        private static int lowerAlphaCharCount(String password){
        	char currentChar;
            Integer count = 0;
            char[] passwordCharacters = password.toCharArray();	
             for(int i=0; i < passwordCharacters.length; i++){
            	 currentChar = passwordCharacters[i];
                  if(Character.isLowerCase(currentChar)){
                 count++;
                  }
             }
             return count;
        }	 

        /**
         * Validates that the minimum threshold of numeric characters has been met
         * specified by minimum_numeric_chars
         * @param password The password to be checked.
         * @return True if minimum threshold was achieved, false otherwise.
         */
        private boolean validateNumericCharacters(String password){	
        	boolean isValidNumericCharacters = true;
             int numericCharCount = PasswordPolicyBase.numericCharCount(password);
             if((numericCharCount < getMinNumericChars())){ 
                 setErrorMessage(String.format(MINIMUM_NUMERIC_CHARACTER_VIOLATION, getMinNumericChars()));
                 Logger.info("PASSWORD_POLICY", _errorMessage);	
                 isValidNumericCharacters = false;
             }
         return isValidNumericCharacters;
        }

        /**
         * Returns the count of numeric characters contained within the password
         * @param password The password to be counted
         * @return The count of numeric characters.
         */
        private static int numericCharCount(String password){
        	char currentChar;
            Integer count = 0;
            char[] passwordCharacters = password.toCharArray();
             for(int i=0; i < passwordCharacters.length; i++){
            	currentChar = passwordCharacters[i];
                  if(Character.isDigit(currentChar)){
                 count++;
                  }
             }
             return count;
        }

        /**
         *Validates that the minimum number of Complex characters are used or not.
         *Complex characters is defined as digit or uppercase char or punctuation.
         * @param password The password to be validated.
         * @return True or false depending on if complex character threshold was met.
         */
        private boolean validateComplexCharacters(String password){
        	boolean isValidComplexCharacters = true;
        	int complexCharCount = PasswordPolicyBase.complexCharacterCount(password);

            if(complexCharCount < getMinComplexChars()){ 
                setErrorMessage(String.format(MINIMUM_COMPLEX_CHARACTER_VIOLATION,getMinComplexChars().toString()));
                Logger.info("PASSWORD_PLOICY", _errorMessage);	
                isValidComplexCharacters = false;
            }
        return isValidComplexCharacters;
        }

          /**
          * Returns the number of complex characters within the password
          * @param password The password to check
          * @return The count of complex characters within the password.
          */
         private static Integer complexCharacterCount(String password){
             int i = 0;
             char currentChar;
             Integer count = 0;
             char[] passwordCharacters = password.toCharArray();
            for(i=0; i < passwordCharacters.length; i++){
            	currentChar = passwordCharacters[i];
            		// An uppercase letter or a digit counts both here and in its own specific
            		// count. Lowercase letters never count as complex.
            		if( Character.isDigit(currentChar) || Character.isUpperCase(currentChar) || isPunctuation(currentChar)){
            			count++;
            		}
            }
            return  count;

         }
         /**
          * Checks if the characters entered in password are allowed or not
          * @param password The password to check
          * @return True if every character is allowed, false otherwise.
          */

         private static Boolean validatePasswordCharacters(String password){
             Boolean validCharacters = true;
        	char currentChar;
            char[] passwordCharacters = password.toCharArray();
            // The loop stops at the first character that is not allowed. An empty password passes
            // this check.
            for(int i=0; i < passwordCharacters.length; i++){
                currentChar = passwordCharacters[i];
                 if(isCharacterAllowed(currentChar)==false){
                	 validCharacters = false;
                	 break;
                 }	
            }
            return validCharacters;
         }	

         /**
          * Checks if the character included in the password is allowed or not
          * @param character The Character to be checked.
          *@return The true if the character is allowed,false if not.
          */
          private static boolean isCharacterAllowed(Character character) {	

                        Integer charCode = (int) character;
          // Only printable ASCII from '!' (33) to '~' (126) is accepted. Spaces, control
          // characters and any non-ASCII character make the password fail.
          if (charCode >=33 && charCode <=126)
                    return true;
          else
                    return false;
          }

         /**
          *Logs an invalid password attempt for the user.
          *@return The action to take after this attempt.
          */	
         public LockoutAction logInvalidAttempts() {
           // When lockout is disabled, failed attempts are neither counted nor persisted, and the
           // result is always Nothing.
           if (getLockoutEnabled()){
             // Storing the count through the setter persists it to settings at once, so the count
             // survives a restart, because the constructor reloads it.
             setCurrentInvalidAttempts(getCurrentInvalidAttempts() + 1);

             // The maximum check comes before the warning check. When the last attempt is used up,
             // the result is WipeData or Lockout, never the warning.
             if (maxAttemptsReached()) {
               return handleMaxAttemptsReached();
             }
             else if (getDisplayHardLockOutWarning()) {
            	 return LockoutAction.WarnLastChanceBeforeWipe; 
             }
        }
        return LockoutAction.Nothing;
       }

          /**
           * @return true if the invalid attempts reached the allowed maximum
           */
          private boolean maxAttemptsReached() {
        		return getCurrentInvalidAttempts() >= getAttemptsBeforeLockout();
         }

           /**
            * Resets the attempts and either wipes data or locks the application.
            * @return The action taken.
            */
           private LockoutAction handleMaxAttemptsReached() {
        		// The counter is cleared before the wipe decision, so both outcomes start the next
        		// cycle from zero.
        		resetCurrentAttempts();

        		// When wiping is on, no lockout time is set and no lockout message is registered.
        		// The caller is expected to act on WipeData.
        		if (getWipeData())
        			return LockoutAction.WipeData;

        		// getErrorMessage clears the message as it reads it, so this adds the lockout text
        		// to whatever message was pending instead of duplicating it.
        		setErrorMessage(getErrorMessage() +
        							"\n" +
        							getLockOutMessage());

        		Logger.info("PASSWORD_POLICY", _errorMessage);

        		// Stamping the current time starts the lockout window measured by
        		// getMinutesToUnlock.
        		setLockoutTime(new HDateTime());
                return LockoutAction.Lockout;
       }


            /**
             * returns number of attempts left
             * @return number of attempts left
             */
            public int getAttemptsLeft() {
              // This can go to zero or below if the maximum is lowered in settings after attempts
              // were counted.
              return getAttemptsBeforeLockout() - getCurrentInvalidAttempts();
            }

            /** Returns true if lockout is enabled and the lockout period has not expired.
             *  Resets the current attempts when in locked mode.
             * @return true if in locked mode
             */
            public boolean isInLockedMode() {
                  boolean bInLockedMode = false;
                   // Both conditions are needed. Turning lockout off in settings ends a lockout at
                   // once, even when the stamp is recent.
                   if (getLockoutEnabled() && getMinutesToUnlock() > 0)
                 	  bInLockedMode = true;

                  // While locked, the failed-attempt counter is cleared on every check, so
                  // attempts made during a lockout never count toward the next one.
                  if (bInLockedMode)
                  {
                 	 resetCurrentAttempts();
                  }

                  return bInLockedMode;
            }

            
            /**
             * @return Number of minutes to unlock
             */
                    public long getMinutesToUnlock()
                    {
                      long minutesToUnlock = 0;
                      // Both times are truncated to whole seconds before subtracting, so
                      // differences below one second are dropped.
                      long unlockTimeInSeconds = getLockoutTime().getTime()/1000;
                      long currentTimeInSeconds = new HDateTime().getTime()/1000;

                      // Remaining seconds are the lockout duration minus the time elapsed since
                      // the lockout stamp. For example, a 2 minute lockout stamped 30 seconds ago
                      // gives 120 - 30 = 90 seconds left.
                      long remainingTimeInSeconds = (getLockoutDuration() * 60) - (currentTimeInSeconds - unlockTimeInSeconds);

                     // Partial minutes round up, so the 90 seconds left in that example
                     // reports 2 minutes. Any time left reports at least 1, so
                     // isInLockedMode stays true until the full duration has passed.
                     minutesToUnlock = (remainingTimeInSeconds <= 0 ) ? 0 : ((remainingTimeInSeconds + 59) / 60);

                      return minutesToUnlock;
                    }

                    /**
                     *
                     * @param c: The character to be validated
                     * @return: True or false depending on if character is punctuation
                     */
                    private static boolean isPunctuation(Character c) {
                              boolean bReturnVal = false;
                              Integer charCode = (int) c;
                              // These four ranges are the printable ASCII characters that are
                              // neither digits nor letters, so every allowed character is a digit,
                              // a letter or punctuation.
                              if ((charCode >= 33 && charCode <= 47) || (charCode>= 58 && charCode <= 64) || (charCode>=91 && charCode<=96) || (charCode>=123 && charCode <= 126))
                                        bReturnVal = true;

                              return bReturnVal;
                    }
                    
            /**
             * Use this only when it is OK to reset the current attempts
             */
            public void resetCurrentAttempts() {
             // This also clears the lockout action. No code here sets that action to anything
             // other than Nothing.
             setLockoutAction(LockoutAction.Nothing);
             setCurrentInvalidAttempts(0);
             }

            /**
             * @return true if data will be wiped after one more failed attempt
             */
           protected boolean getDisplayHardLockOutWarning() {
           boolean returnValue = false;
           
           if (getWipeData())
           {
	           // The warning appears only when exactly one attempt is left. For example, with 3
	           // allowed attempts it shows after the second failure.
	           if (getAttemptsLeft() == 1) 
	               returnValue = true;			
           }
          return returnValue;
        }

           public void resetLockoutTime() {
               // This puts the stamp back before the current duration so the policy unlocks at
               // once, using the same offset as the initial value.
               setLockoutTime(new HDateTime().add(Calendar.MINUTE, -(_lockoutDuration+180)));  //set back in history...
           }             
}
