package com.velleto.archive;

/**
 * Holds the alias and both passwords for signing. The keystore name is the same "TestKeyStore.jks"
 * for every instance.
 */
public class SigningConfig  {


    /**
     * The key password.
     */
    private final String keyPassword;

    /**
     * The password protecting the keystore.
     */
    private final String storePassword;

    private final String keyStoreName = "TestKeyStore.jks";
    private final String alias;

    /**
     * The argument order is key password, then store password. Swapped arguments are not detected
     * here.
     */
    public SigningConfig(String alias, String key, String store) {
        this.alias = alias;
        this.keyPassword = key;
        this.storePassword = store;
    }

    /**
     * Returns the key password.
     *
     * @return the key password.
     */
    public String getKeyPassword() {
      return keyPassword;
    }

    /**
     * Returns the password protecting the keystore.
     *
     * @return the password protecting the keystore.
     */
    public String getStorePassword() {
        return storePassword;
    }

    public String getKeyStoreName(){
        return keyStoreName;
    }

    public String getAlias(){
        return alias;
    }
}
