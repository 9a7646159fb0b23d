/*
 * Gson model of a token check reply: the JSON "code" number becomes code and the boolean "data"
 * field is exposed as isValid. The class declares no constructor or initial values, so keys
 * missing from the JSON leave code at 0 and isValid false.
 */
package com.beldedex.neatreader.model;

import com.google.gson.annotations.SerializedName;

public final class TokenValidResponse {


    @SerializedName("code")
    private int code;

    @SerializedName("data")
    private boolean isValid;

    public final int getCode() {
        return this.code;
    }

    public final boolean isValid() {
        return this.isValid;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof TokenValidResponse)) {
            return false;
        } else {
            TokenValidResponse other = (TokenValidResponse) o;
            if (this.code != other.code) {
                return false;
            } else {
                return this.isValid == other.isValid;
            }
        }
    }

    @Override
    public int hashCode() {
        // Example: code 200 with isValid true gives 200*31 + Boolean.hashCode(true) = 6200 + 1231
        // = 7431; with isValid false it is 6200 + 1237 = 7437.
        int result = Integer.hashCode(this.code);
        result = result * 31 + Boolean.hashCode(this.isValid);
        return result;
    }

    @Override
    public String toString() {
        return "TokenValidResponse(code=" + this.code + ", isValid=" + this.isValid + ')';
    }

}
