package com.vallera.oversea.api.request;

/** The game's request to the pay framework; extras is "key=value&...". */
public class CTIGameRequest {
    public String extras = "";
}
