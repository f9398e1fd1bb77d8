/*
 * Maps one action rule element to and from typed fields. The decoding constructor starts from the
 * no-argument defaults and then walks the element's child properties by name. It converts text
 * values or accepts values that are already typed, and it hands the nested StartEvent and
 * Conditions elements to their own decoders. For output, getPropertyCount, getPropertyInfo and
 * getProperty form a fixed table of eight slots whose indices must stay in step: slot n of
 * getPropertyInfo names and types the value that getProperty returns for n.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapActionRule extends AttributeContainer implements KvmSerializable {
    /**
     * RuleID, PrimaryAction and FailoverAction are held as BigInteger but go out as decimal
     * strings, matching the STRING_CLASS type declared for them in getPropertyInfo.
     */
    public BigInteger RuleID;
    public String Name;
    public Boolean Enabled;
    public SoapFilterType StartEvent;
    public SoapConditions Conditions ;
    /**
     * Kept as the raw text of the element; no duration parsing is done here.
     */
    public String ActivationTimeout;
    public BigInteger PrimaryAction;
    public BigInteger FailoverAction;
    
    ////////////////
    // Constructor
    ////////////////
    public SoapActionRule()
    {
        // RuleID and PrimaryAction default to zero, Enabled to false and Conditions to an empty
        // list. Name, StartEvent, ActivationTimeout and FailoverAction stay null, so getProperty
        // skips them unless decoding fills them in.
        RuleID = BigInteger.ZERO;
        Enabled = false;
        Conditions = new SoapConditions();
        PrimaryAction = BigInteger.ZERO;
    }
    
    public SoapActionRule(Object paramObj, SoapExtendedSoapSerializationEnvelope soapEnvelope)
    {
        // Runs the defaults first, so any element missing from the input keeps its default value.
        this();
        if (paramObj == null)
            return;
        AttributeContainer inObj=(AttributeContainer)paramObj;
        if (inObj != null) {
            // Only a SoapObject carries child properties; any other AttributeContainer leaves the
            // defaults untouched.
            if (inObj instanceof SoapObject) {
                SoapObject soapObject = (SoapObject)inObj;
                int j0 = soapObject.getPropertyCount();
                for(int i0=0;i0<j0;i0++) {
                    PropertyInfo info = soapObject.getPropertyInfo(i0);
                    Object j1=info.getValue();
                    // Names are matched exactly and case-sensitively. Unknown names fall through
                    // and are ignored, and a name that occurs twice keeps the last value.
                    if (info.name.equals("RuleID")) {
                        // This is an exact class check. SoapPrimitive text is parsed here, so "42"
                        // becomes BigInteger 42; non-numeric text throws NumberFormatException out
                        // of the constructor.
                        if ((j1 != null) && (j1.getClass().equals(SoapPrimitive.class))) {
                            SoapPrimitive j = (SoapPrimitive)j1;
                            if (j.toString() != null) {
                                this.RuleID = new BigInteger(j.toString());
                            }
                        }
                        else if ((j1 != null) && (j1 instanceof BigInteger)) {
                            // Accepts a value already typed as BigInteger.
                            this.RuleID = (BigInteger)j1;
                        }
                    }
                    else if (info.name.equals("Name")) {
                        if ((j1 != null) && (j1.getClass().equals(SoapPrimitive.class))) {
                            SoapPrimitive j = (SoapPrimitive)j1;
                            if (j.toString() != null) {
                                this.Name = j.toString();
                            }
                        }
                        else if ((j1 != null) && (j1 instanceof String)) {
                            this.Name = (String)j1;
                        }
                    }
                    else if (info.name.equals("Enabled")) {
                        if ((j1 != null) && (j1.getClass().equals(SoapPrimitive.class))) {
                            SoapPrimitive j = (SoapPrimitive)j1;
                            if (j.toString() != null) {
                                // Boolean(String) yields true only for "true" in any letter case,
                                // so "1" or "yes" become false.
                                this.Enabled = new Boolean(j.toString());
                            }
                        }
                        else if ((j1 != null) && (j1 instanceof Boolean)) {
                            this.Enabled = (Boolean)j1;
                        }
                    }                   
                    else if (info.name.equals("StartEvent")) {
                        // StartEvent is delegated to the envelope's get and cast to
                        // SoapFilterType.
                        SoapFilterType j = (SoapFilterType)soapEnvelope.get(j1,SoapFilterType.class);
                        this.StartEvent = j;
                    }                   
                    else if (info.name.equals("Conditions")) {
                        // Conditions is rebuilt by its own decoding constructor, replacing the
                        // default empty list.
                        SoapConditions j = new SoapConditions(j1, soapEnvelope);
                        this.Conditions = j;
                    }                   
                    else if (info.name.equals("ActivationTimeout")) {
                        if ((j1 != null) && (j1.getClass().equals(SoapPrimitive.class))) {
                            SoapPrimitive j = (SoapPrimitive)j1;
                            if (j.toString() != null) {
                                this.ActivationTimeout = j.toString();
                            }
                        }
                        else if ((j1 != null) && (j1 instanceof String)) {
                            this.ActivationTimeout = (String)j1;
                        }
                    }
                    else if (info.name.equals("PrimaryAction")) {
                        if ((j1 != null) && (j1.getClass().equals(SoapPrimitive.class))) {
                            SoapPrimitive j = (SoapPrimitive)j1;
                            if (j.toString() != null) {
                                // Uses the same conversion as RuleID: decimal text, or a ready
                                // BigInteger in the branch below.
                                this.PrimaryAction = new BigInteger(j.toString());
                            }
                        }
                        else if ((j1 != null) && (j1 instanceof BigInteger)) {
                            this.PrimaryAction = (BigInteger)j1;
                        }
                    }
                    else if (info.name.equals("FailoverAction")) {
                        if ((j1 != null) && (j1.getClass().equals(SoapPrimitive.class))) {
                            SoapPrimitive j = (SoapPrimitive)j1;
                            if (j.toString() != null) {
                                // FailoverAction has no default, so it stays null and is skipped
                                // on output unless present here.
                                this.FailoverAction = new BigInteger(j.toString());
                            }
                        }
                        else if ((j1 != null) && (j1 instanceof BigInteger)) {
                            this.FailoverAction = (BigInteger)j1;
                        }
                    }
                }
            }
        }
    }
    ////////////////
    // To SoapObject
    ////////////////
    public Object getProperty(int propertyIndex)
    {
        // Index order here must match getPropertyInfo. NullSkip makes the ksoap2 writer omit a
        // null element rather than write it empty.
        if(propertyIndex ==0) {
            return this.RuleID!= null ? this.RuleID.toString() : SoapPrimitive.NullSkip;
        }
        if(propertyIndex ==1) {
            return this.Name== null
                ? (Object) SoapPrimitive.NullSkip
                : this.Name;
        }
        if(propertyIndex ==2) {
            // Enabled is returned as-is, with no NullSkip substitute.
            return this.Enabled;
        }
        if(propertyIndex ==3) {
            return this.StartEvent== null
                ? (Object) SoapPrimitive.NullSkip
                : this.StartEvent;
        }
        if(propertyIndex ==4) {
            return this.Conditions== null
                ? (Object) SoapPrimitive.NullSkip
                : this.Conditions;
        }
        if(propertyIndex ==5) {
            return this.ActivationTimeout== null
                ? (Object) SoapPrimitive.NullSkip
                : this.ActivationTimeout;
        }
        if(propertyIndex ==6) {
            return this.PrimaryAction!= null ? this.PrimaryAction.toString() : SoapPrimitive.NullSkip;
        }
        if(propertyIndex ==7) {
            return this.FailoverAction!= null ? this.FailoverAction.toString() : SoapPrimitive.NullSkip;
        }
        // Indices outside 0 to 7 give null; getPropertyCount keeps the serializer within that
        // range.
        return (Object) null;
    }
    public int getPropertyCount()
    {
        // Must equal the number of slots handled in getProperty and getPropertyInfo.
        return (int) 8;
    }
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info)
    {
        if(propertyIndex ==0) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "RuleID";
            info.namespace = "http://www.dortedex.com/vapix/ws/action1";
        }
        if(propertyIndex ==1) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Name";
            info.namespace = "http://www.dortedex.com/vapix/ws/action1";
        }
        if(propertyIndex ==2) {
            info.type = PropertyInfo.BOOLEAN_CLASS;
            info.name = "Enabled";
            info.namespace = "http://www.dortedex.com/vapix/ws/action1";
        }
        if(propertyIndex ==3) {
            info.type = SoapFilterType.class;
            info.name = "StartEvent";
            info.namespace = "http://www.dortedex.com/vapix/ws/action1";
        }
        if(propertyIndex ==4) {
            // Typed as a vector, matching the SoapConditions list that getProperty returns for
            // this slot.
            info.type = PropertyInfo.VECTOR_CLASS;
            info.name = "Conditions";
            info.namespace = "http://www.dortedex.com/vapix/ws/action1";
        }
        if(propertyIndex ==5) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "ActivationTimeout";
            info.namespace = "http://www.dortedex.com/vapix/ws/action1";
        }
        if(propertyIndex ==6) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "PrimaryAction";
            info.namespace = "http://www.dortedex.com/vapix/ws/action1";
        }
        if(propertyIndex ==7) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "FailoverAction";
            info.namespace = "http://www.dortedex.com/vapix/ws/action1";
        }
    }
    public void setProperty(int index, Object arg1)
    {
    }
    
}
