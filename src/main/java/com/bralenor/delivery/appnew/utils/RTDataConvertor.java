/*
 * Turns one real-time sample record into a framed byte message for a server. GetConvertedData
 * drives the steps: ConvertRTDataToRawMessage fills a MessageType with header fields and a Command
 * string of encoded GPS fixes and compressed G-sensor indices, GenerateMessage joins those fields
 * with control-character separators and a length prefix, and AddStringToTransmitBuffer writes the
 * result into a circular char buffer. The buffer's write and read positions, the transaction
 * counter and the level table all persist across calls, so successive calls on one instance share
 * that state.
 */
package com.bralenor.delivery.appnew.utils;

import com.bralenor.delivery.appnew.models.CompressedDataType;
import com.bralenor.delivery.appnew.models.MessageType;
import com.bralenor.delivery.appnew.models.RTDataType;

public class RTDataConvertor {
    /**
     * Holds the array returned by the latest GetConvertedData call; each call replaces it.
     */
    private byte[] dataToSend;
    /**
     * Circular buffer of framed output; transmitIndx is the next write slot and transmitFollower
     * the first slot not yet returned.
     */
    private char[] transmitData = new char[Constants.SERVER_TRANSMIT_BUFFER_SIZE];
    private int transmitIndx, transmitFollower;
    /**
     * Stamped on each message; it is incremented before the wrap check, so it runs 1, 2, ... 799,
     * then 0 and upward again.
     */
    private int TransactionCode = 0;
    /**
     * One entry per quantized acceleration level, each holding the level's value and per-axis
     * lists of sample indices.
     */
    private CompressedDataType[] compressedGSensData = new CompressedDataType[Constants.COMPRESSED_DATA_VALUE_SIZE];

    public RTDataConvertor() {
        // Levels start at -SENSOR_DATA_MAX_VALUE and rise by SENSOR_DATA_RESOLUTION while at most
        // 2.02; the values come from repeated float addition, so later levels can drift slightly
        // from exact multiples of the step.
        float gLevel = -Constants.SENSOR_DATA_MAX_VALUE;
        int index = 0;
        while (gLevel <= 2.02F) {
            compressedGSensData[index] = new CompressedDataType();
            compressedGSensData[index].value = gLevel;
            gLevel += Constants.SENSOR_DATA_RESOLUTION;
            index++;
        }

    }

    /**
     * Fills message from rtData and advances the transaction counter; the whole encoded payload is
     * appended to message.Command, which starts empty.
     */
    private void ConvertRTDataToRawMessage(RTDataType rtData, MessageType message) {
        short[] ValueArr = new short[5];
        short Multiplier;
        int[] Indx = new int[1];
        char[] ch = new char[2];
        // Parses the hex digits after the prefix, giving 250, the base of every encoded number.
        Multiplier = Short.parseShort("0xFA".substring(2), 16);
        Indx[0] = 0;
        TransactionCode++;
        if (TransactionCode >= 800)
            TransactionCode = 0;

        //Initialize the message
        message.DriverExternalID = rtData.driverExternalID;
        message.DeviceID = rtData.deviceID;
        message.Header = "RT";
        message.DateValid = true;
        message.TransactionCode = TransactionCode;
        message.Command = "";
        message.Date = rtData.timestamp;

        // Must run before the level loop below, which reads the counters and indices it refills.
        CompressGSensData(rtData);

        for (int index = 0; index < rtData.gpsCounter; index++) {
            // Each fix adds 13 characters: latitude and longitude scaled by 1000000 in four digits
            // each, speed, direction in two digits, ignition, and offset times 0.01, so an offset
            // of 250 is sent as 2.
            AppendValueToBiosMessageWithCommand(message, ValueArr, rtData.gps[index].lat, 1000000, (short) 4, Multiplier,
                    Indx);
            AppendValueToBiosMessageWithCommand(message, ValueArr, rtData.gps[index].lon, 1000000, (short) 4, Multiplier,
                    Indx);

            AppendValueToBiosMessageWithCommand(message, ValueArr, rtData.gps[index].speed, 1, (short) 1, Multiplier,
                    Indx);

            // A direction of 300 becomes digits 1 and 50 (1*250+50), written as characters 6 and
            // 55.
            AppendValueToBiosMessageWithCommand(message, ValueArr, rtData.gps[index].direction, 1, (short) 2, Multiplier,
                    Indx);

            AppendValueToBiosMessageWithCommand(message, ValueArr, rtData.gps[index].ignition, 1, (short) 1, Multiplier,
                    Indx);

            AppendValueToBiosMessageWithCommand(message, ValueArr, rtData.gps[index].offset, 0.01, (short) 1, Multiplier,
                    Indx);
        }

        // Only levels with at least one stored index are written, as character 3, the level number
        // as one digit, the x indices, character 2, the y indices, character 2, then the z
        // indices.
        for (int level = 0; level < Constants.COMPRESSED_DATA_VALUE_SIZE; level++) {
            if ((compressedGSensData[level].xCounter > 0) ||
                    (compressedGSensData[level].yCounter > 0) ||
                    (compressedGSensData[level].zCounter > 0)) {
                // Markers 3 and 2 cannot be mistaken for digits, since every digit character is at
                // least 5.
                ch[0] = (char) 3;
                message.Command += Character.toString(ch[0]);
                Indx[0]++;

                AppendValueToBiosMessageWithCommand(message, ValueArr, level, 1, (short) 1, Multiplier,
                        Indx);

                for (int index = 0; index < compressedGSensData[level].xCounter; index++) {
                    // Indices above 250 are left out because a one-digit value is capped at 250.
                    if (compressedGSensData[level].xIndices[index] <= 250)
                        AppendValueToBiosMessageWithCommand(message, ValueArr, compressedGSensData[level].xIndices[index], 1, (short) 1, Multiplier,
                                Indx);
                }

                ch[0] = (char) 2;
                message.Command += Character.toString(ch[0]);
                Indx[0]++;

                for (int index = 0; index < compressedGSensData[level].yCounter; index++) {
                    if (compressedGSensData[level].yIndices[index] <= 250)
                        AppendValueToBiosMessageWithCommand(message, ValueArr, compressedGSensData[level].yIndices[index], 1, (short) 1, Multiplier,
                                Indx);
                }

                ch[0] = (char) 2;
                message.Command += Character.toString(ch[0]);
                Indx[0]++;

                for (int index = 0; index < compressedGSensData[level].zCounter; index++) {
                    if (compressedGSensData[level].zIndices[index] <= 250)
                        AppendValueToBiosMessageWithCommand(message, ValueArr, compressedGSensData[level].zIndices[index], 1, (short) 1, Multiplier,
                                Indx);
                }
            }
        }
    }

    // A run of consecutive samples on the same level keeps its first index and its latest index.
    private void CompressGSensData(RTDataType rtData) {
        int lastEntry = 0;
        // One run flag per axis, shared by all levels; it becomes true once the latest sample on
        // that axis directly follows the stored last index.
        boolean xSameLevel = false;
        boolean ySameLevel = false;
        boolean zSameLevel = false;

        for (int level = 0; level < Constants.COMPRESSED_DATA_VALUE_SIZE; level++) {
            // Only the counts are reset; index arrays are overwritten in place as new samples are
            // stored.
            compressedGSensData[level].xCounter = compressedGSensData[level].yCounter = compressedGSensData[level].zCounter = 0;
        }

        for (int sample = 0; sample < rtData.gSensCounter; sample++) {
            for (int level = 0; level < Constants.COMPRESSED_DATA_VALUE_SIZE; level++) {
                // A sample belongs to a level when its offset-corrected value lies in the
                // half-open range from value minus half a resolution step to value plus half a
                // step.
                if (((rtData.gSensor[sample].x - rtData.gSensXOffset) >= (compressedGSensData[level].value - Constants.SENSOR_DATA_RESOLUTION / 2)) &&
                        ((rtData.gSensor[sample].x - rtData.gSensXOffset) < (compressedGSensData[level].value + Constants.SENSOR_DATA_RESOLUTION / 2))) {
                    // When a level's list is full, the break ends the level scan for this sample,
                    // so its y and z checks at that level and at all higher levels are skipped.
                    if (compressedGSensData[level].xCounter < Constants.COMPRESSED_DATA_INDICES_SIZE) {
                        boolean replaceLast = false;
                        if (compressedGSensData[level].xCounter >= 1) {
                            lastEntry = compressedGSensData[level].xCounter - 1;
                            // For samples 3, 4, 5, 6 on one level: 3 is appended, 4 is appended
                            // and sets the flag, then 5 and 6 overwrite the last slot, leaving [3,
                            // 6].
                            if ((compressedGSensData[level].xIndices[lastEntry] + 1) == sample) {
                                replaceLast = xSameLevel;
                                xSameLevel = true;
                            } else
                                xSameLevel = false;
                        } else
                            xSameLevel = false;
                        if (replaceLast)
                            compressedGSensData[level].xIndices[lastEntry] = sample;
                        else {
                            compressedGSensData[level].xIndices[compressedGSensData[level].xCounter] = sample;
                            compressedGSensData[level].xCounter++;
                        }
                    } else
                        break;
                }
                // The y and z blocks repeat the x logic with their own offsets, counters and run
                // flags.
                if (((rtData.gSensor[sample].y - rtData.gSensYOffset) >= (compressedGSensData[level].value - Constants.SENSOR_DATA_RESOLUTION / 2)) &&
                        (rtData.gSensor[sample].y - rtData.gSensYOffset < compressedGSensData[level].value + Constants.SENSOR_DATA_RESOLUTION / 2)) {
                    if (compressedGSensData[level].yCounter < Constants.COMPRESSED_DATA_INDICES_SIZE) {
                        boolean replaceLast = false;
                        if (compressedGSensData[level].yCounter >= 1) {
                            lastEntry = compressedGSensData[level].yCounter - 1;
                            if ((compressedGSensData[level].yIndices[lastEntry] + 1) == sample) {
                                replaceLast = ySameLevel;
                                ySameLevel = true;
                            } else
                                ySameLevel = false;
                        } else
                            ySameLevel = false;
                        if (replaceLast)
                            compressedGSensData[level].yIndices[lastEntry] = sample;
                        else {
                            compressedGSensData[level].yIndices[compressedGSensData[level].yCounter] = sample;
                            compressedGSensData[level].yCounter++;
                        }
                    } else
                        break;
                }
                if (((rtData.gSensor[sample].z - rtData.gSensZOffset) >= (compressedGSensData[level].value - Constants.SENSOR_DATA_RESOLUTION / 2)) &&
                        ((rtData.gSensor[sample].z - rtData.gSensZOffset) < (compressedGSensData[level].value + Constants.SENSOR_DATA_RESOLUTION / 2))) {
                    if (compressedGSensData[level].zCounter < Constants.COMPRESSED_DATA_INDICES_SIZE) {
                        boolean replaceLast = false;

                        if (compressedGSensData[level].zCounter >= 1) {
                            lastEntry = compressedGSensData[level].zCounter - 1;
                            if ((compressedGSensData[level].zIndices[lastEntry] + 1) == sample) {
                                replaceLast = zSameLevel;
                                zSameLevel = true;
                            } else
                                zSameLevel = false;
                        } else
                            zSameLevel = false;

                        if (replaceLast)
                            compressedGSensData[level].zIndices[lastEntry] = sample;
                        else {
                            compressedGSensData[level].zIndices[compressedGSensData[level].zCounter] = sample;
                            compressedGSensData[level].zCounter++;
                        }
                    } else
                        break;
                }
            }
        }
    }

    /**
     * Appends value times Multiplier to message.Command as Length digits in base StringMultiplier,
     * adding one to Indx[0] per character; ValueArr is scratch space for the digits.
     */
    private void AppendValueToBiosMessageWithCommand(MessageType message, short[] ValueArr, double value, double Multiplier, short Length, short StringMultiplier,
                                                     int[] Indx) {
        long TempVal, BaseVal;

        // The cast truncates toward zero, so fractional parts are dropped.
        TempVal = (long) (value * Multiplier);
        // A negative value, such as a western longitude, is sent as its complement to
        // 250^Length, so its digits stay in 0..249.
        if (TempVal < 0)
            TempVal += (long) Math.pow(StringMultiplier, Length);

        // Digits are written most significant first; BaseVal is StringMultiplier to the power
        // Length-indx-1.
        for (int indx = 0; indx < Length; indx++) {
            BaseVal = 1;
            for (int multiplier = 1; multiplier < (Length - indx); multiplier++)
                BaseVal *= StringMultiplier;
            ValueArr[indx] = (short) (int) ((double) TempVal / BaseVal);
            TempVal -= (ValueArr[indx] * BaseVal);
            // Only a leading digit can exceed the base, when the value does not fit in Length
            // digits; it is capped at the base.
            if (ValueArr[indx] > StringMultiplier)
                ValueArr[indx] = StringMultiplier;
            // Shifts each digit by 255 minus the base (5 for base 250), so digits 0..250 become
            // characters 5..255 and each fits in one byte.
            char ch = (char) (ValueArr[indx] + (255 - StringMultiplier));
            message.Command += Character.toString(ch);
            Indx[0]++;
        }
    }

    /**
     * Joins the message fields into one string and queues it, framed, in the transmit buffer.
     */
    private void GenerateMessage(MessageType message) {
        String MessageToSend;
        byte[] sendBytes = new byte[1];

        // Fields are separated by character 2 and the message ends with character 4.
        sendBytes[0] = 2;
        String segmentString = new String(sendBytes);

        MessageToSend = segmentString;
        MessageToSend += message.Header;
        MessageToSend += segmentString;

        MessageToSend += Integer.toString(message.TransactionCode);
        MessageToSend += segmentString;

        // When DateValid is false the date field is empty but its separator is still written, so
        // later fields keep their positions.
        if (message.DateValid)
            MessageToSend += Long.toString(message.Date);

        MessageToSend += segmentString;

        MessageToSend += message.DriverExternalID;
        MessageToSend += segmentString;

        MessageToSend += message.DeviceID;
        MessageToSend += segmentString;

        if (message.Command.length() > 0)
            MessageToSend += message.Command;

        sendBytes[0] = 4;
        String m = new String(sendBytes);
        MessageToSend += m;

        String MessageToSize;
        // Framing is character 1, the message length as decimal zero-padded to four digits, then
        // the message; a length of 57 is written as 0057.
        sendBytes[0] = 1;
        String startString = new String(sendBytes);
        AddStringToTransmitBuffer(startString);

        MessageToSize = Integer.toString(MessageToSend.length());
        int MessageToSizeLen = MessageToSize.length();
        for (int i = 0; i < (4 - MessageToSizeLen); i++)
            AddStringToTransmitBuffer("0");
        AddStringToTransmitBuffer(MessageToSize);
        AddStringToTransmitBuffer(MessageToSend);
    }

    private void AddStringToTransmitBuffer(String InpString) {
        long StrLen;
        StrLen = InpString.length();
        for (int index = 0; index < StrLen; index++) {
            // Writes wrap to slot 0 at the buffer end, making the array a ring.
            transmitData[transmitIndx++] = InpString.charAt(index);
            if (transmitIndx >= Constants.SERVER_TRANSMIT_BUFFER_SIZE)
                transmitIndx -= Constants.SERVER_TRANSMIT_BUFFER_SIZE;
        }
    }

    /**
     * Encodes rtData, frames it, and returns only the bytes queued since the previous call.
     */
    public byte[] GetConvertedData(RTDataType rtData) {
        MessageType message = new MessageType();
        ConvertRTDataToRawMessage(rtData, message);
        GenerateMessage(message);

        // Unsent data runs from transmitFollower to transmitIndx; a negative difference means the
        // writes wrapped, so a follower at size-3 and an index of 2 give 5 bytes.
        int nSize = transmitIndx - transmitFollower;
        int iReset = 0;
        nSize = nSize < 0 ? nSize + Constants.SERVER_TRANSMIT_BUFFER_SIZE : nSize;
        dataToSend = new byte[nSize];

        for (int index = 0; index < nSize; index++) {
            // Once the read passes the end of the array, iReset shifts the remaining reads back to
            // the start.
            if (transmitFollower + index >= Constants.SERVER_TRANSMIT_BUFFER_SIZE)
                iReset = -Constants.SERVER_TRANSMIT_BUFFER_SIZE;
            // The cast keeps only the low eight bits of each char.
            dataToSend[index] = (byte) transmitData[transmitFollower + index + iReset];
        }
        // Marks everything returned as sent, so the next call returns only the next message.
        transmitFollower = transmitIndx;

        return dataToSend;
    }
}
