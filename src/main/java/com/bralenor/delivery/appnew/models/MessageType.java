/*
 * Public-field record for one message's header, length, identifiers, date and command.
 */
package com.bralenor.delivery.appnew.models;

public class MessageType {
    public String Header;
    public int TransactionCode, Length;

    public String DeviceID, DriverExternalID;
    public long Date;
    public boolean DateValid;
    public String Command;
}
