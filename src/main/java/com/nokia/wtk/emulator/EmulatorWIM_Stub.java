/*
 * Client-side proxy for the DeviceWIM methods it declares, forwarding each call over RMI to a
 * remote implementation. Each public method boxes its primitive arguments into an Object array and
 * hands that array to the RemoteRef given to the constructor, together with a cached reflective
 * Method and that method's hash. It then casts or unboxes the reply. The static initializer fills
 * the shared Method fields that every call reads, so class initialization must succeed before any
 * call can run. Runtime and remote exceptions pass through unchanged, while any other checked
 * exception is wrapped in UnexpectedException.
 */
package com.nokia.wtk.emulator;

import com.nokia.wtk.data.WIMCertificate;
import com.nokia.wtk.data.WIMKey;
import com.nokia.wtk.data.WIMPIN;
import com.nokia.wtk.plugin.DeviceWIMListener;
import com.nokia.wtk.plugin.DeviceWTLSListener;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Implementing DeviceWIM lets callers use the stub wherever the interface is expected; the
 * inherited ref field is the only per-instance state, and everything else is static and shared.
 */
public final class EmulatorWIM_Stub extends RemoteStub implements DeviceWIM, Remote {
    /**
     * Each Method field holds the DeviceWIM interface method, not this class's own, which
     * ref.invoke uses to name the remote operation; all stay null until the static block below
     * runs and are only read afterwards.
     */
    private static Method addCertificateMethod;
    private static Method addKeyMethod;
    private static Method changePINMethod;
    private static Method enablePINMethod;
    private static Method getCertificateMethod;
    private static Method getCertificatesMethod;
    private static Method getGeneralPINMethod;
    private static Method getKeyMethod;
    private static Method getKeysMethod;
    private static Method getPINMethod;
    private static Method getPINsMethod;
    private static Method getWimInfoMethod;
    private static Method getWimReadersMethod;
    private static Method isServiceStartedMethod;
    private static Method registerWIMListenerMethod;
    private static Method registerWTLSListenerMethod;
    private static Method removeCertificateMethod;
    private static Method removeKeyMethod;
    private static Method setWIMEnabledMethod;
    private static Method unregisterWIMListenerMethod;
    private static Method unregisterWTLSListenerMethod;
    private static Method verifyPINMethod;
    
    /**
     * Stubs are serialized when handed between JVMs, so this value must be the same on the sending
     * and receiving side for deserialization to succeed.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Create an RMI stub that calls environment via network.
     * @param ref The handle to environment.
     */
    public EmulatorWIM_Stub(RemoteRef ref) {
        // Stores ref in the inherited field that every method below calls through; nothing is
        // contacted until the first call.
        super(ref);
    }

    /*
     * @see DeviceWIM#addCertificate(int,WIMCertificate)
     */
    public int addCertificate(int wim,WIMCertificate cert) throws RemoteException {
        try {
            // invoke marshals the argument array, sends it with the hash identifying
            // addCertificate, and blocks until a reply or an exception comes back; the int is
            // boxed because the array holds only objects.
            Object object = this.ref.invoke(this,addCertificateMethod,
                new Object[] { new Integer(wim),cert },
                2723092132296736330L);
            // An int reply arrives boxed as an Integer. A null reply would throw
            // NullPointerException here, which leaves through the RuntimeException clause
            // unchanged.
            return ((Integer)object).intValue();
        } catch(RuntimeException e) {
            // RuntimeException is caught first so it is rethrown as it is, instead of falling into
            // the generic Exception clause and being wrapped.
            throw(e);
        } catch(RemoteException e) {
            // RemoteException covers communication and remote failures and is declared by the
            // method, so it also passes through unwrapped.
            throw(e);
        } catch(Exception e) {
            // RemoteRef.invoke is declared to throw Exception, but this method may throw only
            // RemoteException among checked types. Any other checked exception, such as a
            // server-side one outside this signature, therefore surfaces as UnexpectedException
            // with the real exception as its cause.
            throw(new UnexpectedException("undeclared checked exception",e));
        }
    }
    /*
     * @see DeviceWIM#addKey(int,WIMKey)
     */
    public int addKey(int wim,WIMKey key) throws RemoteException {
        // Same pattern as addCertificate, differing only in the Method, the key argument and the
        // hash. Each hash is tied to one method's signature, so changing the interface method
        // means changing the Method lookup and this value together.
        try {
            Object object = this.ref.invoke(this,addKeyMethod,
                new Object[] { new Integer(wim),key },
                8267597381066214638L);
            return ((Integer)object).intValue();
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw(new UnexpectedException("undeclared checked exception",e));
        }
    }
    /*
     * @see DeviceWIM#changePIN(int,int,int,int,boolean)
     */
    public int changePIN(int wim,int pin,int oldValue,int newValue,boolean ungeneral) throws RemoteException {
        // The five arguments are sent in interface order: wim, pin, oldValue, newValue, ungeneral.
        // That order must match the parameter list looked up for changePINMethod in the static
        // block.
        try {
            Object object = this.ref.invoke(this,changePINMethod,
                new Object[] { new Integer(wim),new Integer(pin),new Integer(oldValue),new Integer(newValue),ungeneral?Boolean.TRUE:Boolean.FALSE },
                2763434985888046620L);
            return ((Integer)object).intValue();
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw(new UnexpectedException("undeclared checked exception",e));
        }
    }
    
    /**
     * Wraps Class.forName so the ternary expressions in the static initializer can call it. Those
     * expressions cannot throw ClassNotFoundException, so it is turned into an unchecked Error.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException e) {
            // Thrown during static initialization, this Error makes the class fail to initialize;
            // later attempts to use the stub then get NoClassDefFoundError.
            throw(new NoClassDefFoundError(e.getMessage()));
        }
    }
    /**
     * Class caches that start null and are filled on first need by the ternaries below, so each
     * named class goes through loadClass at most once.
     */
    static Class deviceWIMClass;
    static Class wimCertificateClass;
    static Class wimKeyClass;
    static Class deviceWIMListenerClass;
    static Class deviceWTLSListenerClass;
    static {
        try {
            // Each lookup asks the DeviceWIM interface for the method with exactly these parameter
            // types. Integer.TYPE and Boolean.TYPE stand for the primitive int and boolean;
            // Integer.class would not match an int parameter and would raise
            // NoSuchMethodException.
            addCertificateMethod = (deviceWIMClass==null?deviceWIMClass=loadClass("com.nokia.wtk.emulator.DeviceWIM"):deviceWIMClass).getMethod("addCertificate",new Class[] { Integer.TYPE,wimCertificateClass==null?wimCertificateClass=loadClass("com.nokia.wtk.data.WIMCertificate"):wimCertificateClass });
            addKeyMethod = (deviceWIMClass==null?deviceWIMClass=loadClass("com.nokia.wtk.emulator.DeviceWIM"):deviceWIMClass).getMethod("addKey",new Class[] { Integer.TYPE,wimKeyClass==null?wimKeyClass=loadClass("com.nokia.wtk.data.WIMKey"):wimKeyClass });
            // Four Integer.TYPE entries followed by Boolean.TYPE mirror
            // changePIN(int,int,int,int,boolean) and the order in which the argument array is
            // later built.
            changePINMethod = (deviceWIMClass==null?deviceWIMClass=loadClass("com.nokia.wtk.emulator.DeviceWIM"):deviceWIMClass).getMethod("changePIN",new Class[] { Integer.TYPE,Integer.TYPE,Integer.TYPE,Integer.TYPE,Boolean.TYPE });
            enablePINMethod = (deviceWIMClass==null?deviceWIMClass=loadClass("com.nokia.wtk.emulator.DeviceWIM"):deviceWIMClass).getMethod("enablePIN",new Class[] { Integer.TYPE,Integer.TYPE,Integer.TYPE,Boolean.TYPE });
            getCertificateMethod = (deviceWIMClass==null?deviceWIMClass=loadClass("com.nokia.wtk.emulator.DeviceWIM"):deviceWIMClass).getMethod("getCertificate",new Class[] { Integer.TYPE,Integer.TYPE });
            getCertificatesMethod = (deviceWIMClass==null?deviceWIMClass=loadClass("com.nokia.wtk.emulator.DeviceWIM"):deviceWIMClass).getMethod("getCertificates",new Class[] { Integer.TYPE });
            getGeneralPINMethod = (deviceWIMClass==null?deviceWIMClass=loadClass("com.nokia.wtk.emulator.DeviceWIM"):deviceWIMClass).getMethod("getGeneralPIN",new Class[] { Integer.TYPE });
            getKeyMethod = (deviceWIMClass==null?deviceWIMClass=loadClass("com.nokia.wtk.emulator.DeviceWIM"):deviceWIMClass).getMethod("getKey",new Class[] { Integer.TYPE,Integer.TYPE });
            getKeysMethod = (deviceWIMClass==null?deviceWIMClass=loadClass("com.nokia.wtk.emulator.DeviceWIM"):deviceWIMClass).getMethod("getKeys",new Class[] { Integer.TYPE });
            getPINMethod = (deviceWIMClass==null?deviceWIMClass=loadClass("com.nokia.wtk.emulator.DeviceWIM"):deviceWIMClass).getMethod("getPIN",new Class[] { Integer.TYPE,Integer.TYPE });
            getPINsMethod = (deviceWIMClass==null?deviceWIMClass=loadClass("com.nokia.wtk.emulator.DeviceWIM"):deviceWIMClass).getMethod("getPINs",new Class[] { Integer.TYPE });
            getWimInfoMethod = (deviceWIMClass==null?deviceWIMClass=loadClass("com.nokia.wtk.emulator.DeviceWIM"):deviceWIMClass).getMethod("getWimInfo",new Class[] { Integer.TYPE });
            // An empty Class array selects the no-argument method; the matching calls pass null as
            // their argument array.
            getWimReadersMethod = (deviceWIMClass==null?deviceWIMClass=loadClass("com.nokia.wtk.emulator.DeviceWIM"):deviceWIMClass).getMethod("getWimReaders",new Class[] {  });
            isServiceStartedMethod = (deviceWIMClass==null?deviceWIMClass=loadClass("com.nokia.wtk.emulator.DeviceWIM"):deviceWIMClass).getMethod("isServiceStarted",new Class[] {  });
            // Listener parameters are looked up by their plugin interface types, loaded once into
            // the listener class caches and reused by the unregister lookups.
            registerWIMListenerMethod = (deviceWIMClass==null?deviceWIMClass=loadClass("com.nokia.wtk.emulator.DeviceWIM"):deviceWIMClass).getMethod("registerWIMListener",new Class[] { deviceWIMListenerClass==null?deviceWIMListenerClass=loadClass("com.nokia.wtk.plugin.DeviceWIMListener"):deviceWIMListenerClass });
            registerWTLSListenerMethod = (deviceWIMClass==null?deviceWIMClass=loadClass("com.nokia.wtk.emulator.DeviceWIM"):deviceWIMClass).getMethod("registerWTLSListener",new Class[] { deviceWTLSListenerClass==null?deviceWTLSListenerClass=loadClass("com.nokia.wtk.plugin.DeviceWTLSListener"):deviceWTLSListenerClass });
            removeCertificateMethod = (deviceWIMClass==null?deviceWIMClass=loadClass("com.nokia.wtk.emulator.DeviceWIM"):deviceWIMClass).getMethod("removeCertificate",new Class[] { Integer.TYPE,Integer.TYPE });
            removeKeyMethod = (deviceWIMClass==null?deviceWIMClass=loadClass("com.nokia.wtk.emulator.DeviceWIM"):deviceWIMClass).getMethod("removeKey",new Class[] { Integer.TYPE,Integer.TYPE });
            setWIMEnabledMethod = (deviceWIMClass==null?deviceWIMClass=loadClass("com.nokia.wtk.emulator.DeviceWIM"):deviceWIMClass).getMethod("setWIMEnabled",new Class[] { Integer.TYPE,Boolean.TYPE });
            unregisterWIMListenerMethod = (deviceWIMClass==null?deviceWIMClass=loadClass("com.nokia.wtk.emulator.DeviceWIM"):deviceWIMClass).getMethod("unregisterWIMListener",new Class[] { deviceWIMListenerClass==null?deviceWIMListenerClass=loadClass("com.nokia.wtk.plugin.DeviceWIMListener"):deviceWIMListenerClass });
            unregisterWTLSListenerMethod = (deviceWIMClass==null?deviceWIMClass=loadClass("com.nokia.wtk.emulator.DeviceWIM"):deviceWIMClass).getMethod("unregisterWTLSListener",new Class[] { deviceWTLSListenerClass==null?deviceWTLSListenerClass=loadClass("com.nokia.wtk.plugin.DeviceWTLSListener"):deviceWTLSListenerClass });
            // Last lookup. If any earlier one throws, the remaining Method fields are never
            // assigned.
            verifyPINMethod = (deviceWIMClass==null?deviceWIMClass=loadClass("com.nokia.wtk.emulator.DeviceWIM"):deviceWIMClass).getMethod("verifyPIN",new Class[] { Integer.TYPE,Integer.TYPE,Integer.TYPE });
        } catch(NoSuchMethodException e) {
            // A missing or retyped interface method aborts class initialization with this Error,
            // so the whole stub becomes unusable instead of failing on one call; the caught
            // exception's message is not carried over.
            throw(new NoSuchMethodError("stub class initialization failed"));
        }
    }
    /*
     * @see DeviceWIM#enablePIN(int,int,int,boolean)
     */
    public int enablePIN(int wim,int pinId,int pin,boolean ungeneral) throws RemoteException {
        try {
            // The array needs objects, so the boolean flag is boxed to the shared Boolean.TRUE or
            // Boolean.FALSE constant rather than a new Boolean.
            Object object = this.ref.invoke(this,enablePINMethod,
                new Object[] { new Integer(wim),new Integer(pinId),new Integer(pin),ungeneral?Boolean.TRUE:Boolean.FALSE },
                -6781116896607640342L);
            return ((Integer)object).intValue();
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw(new UnexpectedException("undeclared checked exception",e));
        }
    }
    /*
     * @see DeviceWIM#getCertificate(int,int)
     */
    public WIMCertificate getCertificate(int wim,int id) throws RemoteException {
        try {
            // Two boxed ints, wim then id, matching getCertificate(int,int) as looked up in the
            // static block.
            Object object = this.ref.invoke(this,getCertificateMethod,
                new Object[] { new Integer(wim),new Integer(id) },
                4758785114458863255L);
            // Object results are cast rather than unboxed, so a null reply reaches the caller as
            // null, while a reply of another type throws ClassCastException through the runtime
            // clause.
            return (WIMCertificate)object;
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw(new UnexpectedException("undeclared checked exception",e));
        }
    }
    /*
     * @see DeviceWIM#getCertificates(int)
     */
    public int[] getCertificates(int wim) throws RemoteException {
        try {
            Object object = this.ref.invoke(this,getCertificatesMethod,
                new Object[] { new Integer(wim) },
                8258094008436793974L);
            // The array arrives deserialized, so the caller gets its own copy and changing it does
            // not affect the server's data.
            return (int[])object;
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw(new UnexpectedException("undeclared checked exception",e));
        }
    }
    /*
     * @see DeviceWIM#getGeneralPIN(int)
     */
    public int getGeneralPIN(int wim) throws RemoteException {
        try {
            // A single boxed wim argument; the reply is unboxed as in addCertificate.
            Object object = this.ref.invoke(this,getGeneralPINMethod,
                new Object[] { new Integer(wim) },
                5319629399431045948L);
            return ((Integer)object).intValue();
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw(new UnexpectedException("undeclared checked exception",e));
        }
    }
    /*
     * @see DeviceWIM#getKey(int,int)
     */
    public WIMKey getKey(int wim,int id) throws RemoteException {
        try {
            // Same two-argument shape as getCertificate, with a different Method and hash and a
            // WIMKey cast on the reply.
            Object object = this.ref.invoke(this,getKeyMethod,
                new Object[] { new Integer(wim),new Integer(id) },
                -5964212077799908524L);
            return (WIMKey)object;
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw(new UnexpectedException("undeclared checked exception",e));
        }
    }
    /*
     * @see DeviceWIM#getKeys(int)
     */
    public int[] getKeys(int wim) throws RemoteException {
        try {
            // Same shape as getCertificates; only the Method and the hash differ.
            Object object = this.ref.invoke(this,getKeysMethod,
                new Object[] { new Integer(wim) },
                5712995277416012332L);
            return (int[])object;
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw(new UnexpectedException("undeclared checked exception",e));
        }
    }
    /*
     * @see DeviceWIM#getPIN(int,int)
     */
    public WIMPIN getPIN(int wim,int id) throws RemoteException {
        try {
            // The reply is cast to WIMPIN, and a null reply is passed back as null.
            Object object = this.ref.invoke(this,getPINMethod,
                new Object[] { new Integer(wim),new Integer(id) },
                5138984424595571943L);
            return (WIMPIN)object;
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw(new UnexpectedException("undeclared checked exception",e));
        }
    }
    /*
     * @see DeviceWIM#getPINs(int)
     */
    public int[] getPINs(int wim) throws RemoteException {
        try {
            // One boxed wim argument; the reply is cast to int[] without unboxing.
            Object object = this.ref.invoke(this,getPINsMethod,
                new Object[] { new Integer(wim) },
                -4900752839216350705L);
            return (int[])object;
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw(new UnexpectedException("undeclared checked exception",e));
        }
    }
    /*
     * @see DeviceWIM#getWimInfo(int)
     */
    public String[] getWimInfo(int wim) throws RemoteException {
        try {
            Object object = this.ref.invoke(this,getWimInfoMethod,
                new Object[] { new Integer(wim) },
                8539644939303375442L);
            // A String array reply is cast directly; its length and contents are whatever the
            // server returned.
            return (String[])object;
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw(new UnexpectedException("undeclared checked exception",e));
        }
    }
    /*
     * @see DeviceWIM#getWimReaders()
     */
    public int[] getWimReaders() throws RemoteException {
        try {
            // With no parameters, null is passed instead of an empty array, and the Method and
            // hash alone identify getWimReaders.
            Object object = this.ref.invoke(this,getWimReadersMethod,null,
                -1118160303634761695L);
            return (int[])object;
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw(new UnexpectedException("undeclared checked exception",e));
        }
    }
    /*
     * @see DeviceWIM#isServiceStarted()
     */
    public boolean isServiceStarted() throws RemoteException {
        try {
            Object object = this.ref.invoke(this,isServiceStartedMethod,null,
                5633748209845130334L);
            // A Boolean reply is unboxed to boolean; a null reply throws NullPointerException,
            // just as in the int-returning methods.
            return ((Boolean)object).booleanValue();
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw(new UnexpectedException("undeclared checked exception",e));
        }
    }
    /*
     * @see DeviceWIM#registerWIMListener(DeviceWIMListener)
     */
    public void registerWIMListener(DeviceWIMListener l) throws RemoteException {
        try {
            // The reply is ignored because the interface method is void. RMI sends an exported
            // remote listener as its stub, so the server can call back into this JVM; a listener
            // that is not exported is sent as a serialized copy instead.
            this.ref.invoke(this,registerWIMListenerMethod,
                new Object[] { l },
                1514694338228539316L);
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw(new UnexpectedException("undeclared checked exception",e));
        }
    }
    /*
     * @see DeviceWIM#registerWTLSListener(DeviceWTLSListener)
     */
    public void registerWTLSListener(DeviceWTLSListener l) throws RemoteException {
        try {
            // Same as registerWIMListener, but looked up with the DeviceWTLSListener parameter
            // type and using its own hash.
            this.ref.invoke(this,registerWTLSListenerMethod,
                new Object[] { l },
                3541482372465840723L);
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw(new UnexpectedException("undeclared checked exception",e));
        }
    }
    /*
     * @see DeviceWIM#removeCertificate(int,int)
     */
    public int removeCertificate(int wim,int id) throws RemoteException {
        try {
            // The result is unboxed like addCertificate's; only the Method, the arguments and the
            // hash differ.
            Object object = this.ref.invoke(this,removeCertificateMethod,
                new Object[] { new Integer(wim),new Integer(id) },
                452046298400728223L);
            return ((Integer)object).intValue();
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw(new UnexpectedException("undeclared checked exception",e));
        }
    }
    /*
     * @see DeviceWIM#removeKey(int,int)
     */
    public int removeKey(int wim,int id) throws RemoteException {
        try {
            // Mirrors removeCertificate with removeKeyMethod and its own hash.
            Object object = this.ref.invoke(this,removeKeyMethod,
                new Object[] { new Integer(wim),new Integer(id) },
                4570389285890072234L);
            return ((Integer)object).intValue();
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw(new UnexpectedException("undeclared checked exception",e));
        }
    }
    /*
     * @see DeviceWIM#setWIMEnabled(int,boolean)
     */
    public int setWIMEnabled(int wim,boolean enabled) throws RemoteException {
        try {
            // The enabled flag is boxed to a shared Boolean constant, wim is boxed to Integer, and
            // the int reply is unboxed.
            Object object = this.ref.invoke(this,setWIMEnabledMethod,
                new Object[] { new Integer(wim),enabled?Boolean.TRUE:Boolean.FALSE },
                5750085650766433810L);
            return ((Integer)object).intValue();
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw(new UnexpectedException("undeclared checked exception",e));
        }
    }
    /*
     * @see DeviceWIM#unregisterWIMListener(DeviceWIMListener)
     */
    public void unregisterWIMListener(DeviceWIMListener l) throws RemoteException {
        try {
            // For removal to match, the server must see this listener as equal to the registered
            // one. For an exported remote listener, RMI sends a stub for the same remote object,
            // and such stubs compare equal under RemoteObject.equals.
            this.ref.invoke(this,unregisterWIMListenerMethod,
                new Object[] { l },
                -4667683451324859136L);
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw(new UnexpectedException("undeclared checked exception",e));
        }
    }
    /*
     * @see DeviceWIM#unregisterWTLSListener(DeviceWTLSListener)
     */
    public void unregisterWTLSListener(DeviceWTLSListener l) throws RemoteException {
        try {
            // WTLS counterpart of unregisterWIMListener; the void reply is discarded.
            this.ref.invoke(this,unregisterWTLSListenerMethod,
                new Object[] { l },
                6573263742530782227L);
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            throw(new UnexpectedException("undeclared checked exception",e));
        }
    }
    /*
     * @see DeviceWIM#verifyPIN(int,int,int)
     */
    public int verifyPIN(int wim,int pin,int values) throws RemoteException {
        try {
            // wim, pin and values are boxed in that order to match verifyPIN(int,int,int).
            Object object = this.ref.invoke(this,verifyPINMethod,
                new Object[] { new Integer(wim),new Integer(pin),new Integer(values) },
                2664963729069106773L);
            return ((Integer)object).intValue();
        } catch(RuntimeException e) {
            throw(e);
        } catch(RemoteException e) {
            throw(e);
        } catch(Exception e) {
            // Same wrapping as in every method above, so callers only ever handle RemoteException
            // among checked types.
            throw(new UnexpectedException("undeclared checked exception",e));
        }
    }
}
