/*
 * Wraps one serial port through the RXTX gnu.io API as a lazily created singleton whose
 * constructor opens and configures the port. The library calls serialEvent when data arrives,
 * which sets the volatile toRead flag. readPort and readPortForYousheng read only while that flag
 * is set and clear it before reading, so callers poll them. run records whether the last initComm
 * succeeded, and setCommName closes and reopens the port when the name changes.
 */
package com.sf.module.weight.util;

import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.TooManyListenersException;

/**
 * COM口处理类
 */
public final class COM implements SerialPortEventListener {

    /**
     * 日志
     */
    private final Logger logger = LoggerFactory.getLogger(COM.class);

    /**
     * Written by the library's event thread and read by calling threads, hence volatile.
     */
    private volatile boolean toRead = false;
    
    /**
     * 串口
     */
    private SerialPort serialPort;
    
    /**
     * 通讯端口名
     */
    private String commName = "COM1";
    
    /**
     * 波特率 默认9600
     */
    private int baudRate = 9600;
    
    /**
     * 默认数据位8
     */
    private int dataBit = 8;
    
    /**
     * 停止位
     */
    private int stopBit = 1;
    
    /**
     * 校验码,默认无
     */
    private int pariteyBit = 0;
    
    /**
     * 输出串口字节流
     */
    private OutputStream out;
    
    /**
     * 输入串口字节流
     */
    private InputStream in;
    
    private String encoding = "utf-8";
    
    /**
     * 单例
     */
    private static COM com;
    
    /**
     * 是否运行
     */
    private boolean run = false;
    
    
    public boolean isRun() {
        return run;
    }
    
    /**
     * 构造函数 初始化串口
     */
    private COM() {
       // run is false when any step of opening the port failed; the instance is still kept and
       // returned.
       run = initComm();
    }
    
    /**
     * 获取COM口操作实例
     * @return COM口操作实例
     */
    public static synchronized COM getInstance() {
        // The first call opens COM1 at 9600 baud, 8 data bits, 1 stop bit and no parity.
        if (com == null) {
            com = new COM();
        }
        return com;
    }
    
    
    
    public boolean initComm() {
        boolean ok = false;

        CommPortIdentifier portId = null;

        /* get the portid */
        try {
            // Catching Throwable also turns a missing native library or an unknown port name into
            // a false result rather than a crash.
            portId = CommPortIdentifier.getPortIdentifier(commName);
        } catch (Throwable e) {
            logger.error("Get portid err " + e.getMessage());
            return ok;
        }

        /* get the serialport */
        try {
            // Opens with owner name CommBean, waiting up to 1000 ms if another owner holds the
            // port.
            serialPort = (SerialPort)portId.open("CommBean", 1000);
        } catch (PortInUseException e) {
            logger.error("Get serialport err " + e.getMessage());
            return ok;
        }

        /* set the params of port */
        try {
            // Failures from this step on close the port again so it is not left held.
            serialPort.setSerialPortParams(baudRate, dataBit, stopBit, pariteyBit);
        } catch (UnsupportedCommOperationException e) {
            logger.error("Set port params err " + e.getMessage());
            serialPort.close();
            return ok;
        }

        /* creat the instream */
        try {
            in = serialPort.getInputStream();
        } catch (IOException e) {
            logger.error("Create instream err " + e.getMessage());
            serialPort.close();
            return ok;
        }

        /* creat the outstream */
        try {
            out = serialPort.getOutputStream();
        } catch (IOException e) {
            logger.error("Create outstream err " + e.getMessage());
            serialPort.close();
            return ok;
        }

        /* add event listener */
        try {
        	// A listener failure is only logged; setup still completes, but events will then not
        	// set toRead.
        	serialPort.addEventListener(this);
        } catch (TooManyListenersException e) {
            logger.error("SerialPort addEventListener err" + e.getMessage());
        }

        serialPort.notifyOnDataAvailable(true);
        
        // Sends the string "1" once the port is ready, before reporting success.
        writePort("1");
        ok = true;
        return ok;
    }
    
    
    
    /**
     * These setters only store values; an open port keeps its settings until initComm runs again.
     */
    public void setName(String commname) {
        commName = commname;
    }

    public void setBps(int bps) {
        baudRate = bps;
    }

    public void setDataBit(int datebit) {
        dataBit = datebit;
    }

    public void setStopBit(int stopbit) {
        stopBit = stopbit;
    }

    public void setParityBit(int paritybit) {
        pariteyBit = paritybit;
    }

    public boolean hasInput() {
        boolean yes = false;
        if (toRead) {
            yes = true;
        }
        return yes;
    }

    public int getbaud() {
        return baudRate;
    }

    /**
     * Collects serial ports only, into a fixed array of 20 whose unused slots stay null, and also
     * echoes each name to standard output.
     */
    public String[] listPort() {
        int i = 0;
        String[] commList = new String[20];
        CommPortIdentifier commPort = null;
        Enumeration portList = null;

        /* get an enumeration of commInfo */
        try {
            portList = CommPortIdentifier.getPortIdentifiers();
        } catch (Exception e) {
            logger.error("listPort error :" + e.getMessage());
        }

        if (portList == null) {
            return new String[0];
        }

        while (portList.hasMoreElements()) {
            commPort = (CommPortIdentifier)portList.nextElement();
            if (commPort.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                commList[i] = commPort.getName();
                System.out.print(commList[i]+ "  ");
                i++;
            }
        }

        return commList;
    }

    /**
     * read string from port
     * 
     * @return String read from port
     */
    public synchronized String readPort() {
        // At most 24 bytes are taken per call, and the rest stays in the stream. The string is
        // built from the bytes read only. It uses the platform default charset.
        byte[] buf = new byte[24];
        String msg = null;
        boolean go = false;
        try {
            // available() only checks that the stream is usable; the count it returns does not
            // limit the read.
            go = (in.available() > -1) ? true : false;
        } catch (IOException e) {
            logger.error("Check inputstream available err " + e.getMessage());
            return msg;
        }

        if (go && toRead) {
            // Cleared before the read, so data arriving during it sets the flag again.
            toRead = false;
            int iCount = 0;
            try {
                iCount = in.read(buf);
            } catch (IOException e) {
                logger.error("Start read port err " + e.getMessage());
                return msg;
            }
            
            notifyAll();

            // A read of -1 at end of stream yields an empty string rather than an error.
            msg = new String(buf, 0, Math.max(iCount, 0));

            return msg;
        }

        return null;
    }
    /**
     * Scans up to 60 bytes for a weight frame: a status byte with work type 0 that is not
     * negative, is stable and has no overflow, followed by three data bytes. Returns the first
     * decoded weight above 0.0001, otherwise the last one decoded, or 0 when no frame qualifies or
     * no data was pending.
     */
    public synchronized double readPortForYousheng() {
    	double fWeight=0;
        byte[] buf = new byte[60];
        boolean go = false;
        try {
            go = (in.available() > -1) ? true : false;
        } catch (IOException e) {
            logger.error("Check inputstream available err " + e.getMessage());
            return fWeight;
        }

        if (go && toRead) {
            // Cleared before the read, even when no valid frame is then found, so the next call
            // waits for a data event that came during or after this read.
            toRead = false;
            try {
            	int iCount=0;
            	iCount=in.read(buf);
            	byte byteValue=0;
            	int iPoint=0;
            	int iWorkType=0;
            	int iNegative=0;
            	int iStable=0;
            	int ioverflow=0;
            	int i=0;
            	int iTemp1=0;
            	int iTemp2=0;
            	int iTemp3=0;
            	int iTemp4=0;
            	int iTemp5=0;
            	int iTemp6=0;
            	int j=0;
            	// i is bumped in the header and again in the body, so status bytes are looked for
            	// two positions apart, starting at index 1.
            	for(i=0;i+1<iCount;i++)
            	{
            		i++;
            		byteValue=buf[i];
            		// Status bits: 0-2 decimal-point value, 3-4 work type, 5 negative, 6 stable, 7
            		// overflow. For example 0x42 gives point 2, type 0, positive, stable, no
            		// overflow. Because the byte is signed, a set bit 7 makes ioverflow -1, which
            		// also fails the zero test.
            		iPoint=byteValue&0x7;
            		iWorkType=(byteValue>>3);
            		iWorkType=iWorkType&0x3;
            		if(iWorkType==0)
            		{
            			iNegative=(byteValue>>5);
            			iNegative=iNegative&0x1;
            			iStable=(byteValue>>6);
            			iStable=iStable&0x1;
            			ioverflow=(byteValue>>7);
            			// The check i+3<iCount keeps all three data bytes inside what was actually
            			// read.
            			if(iNegative==0&&iStable==1&&ioverflow==0&&i+3<iCount)
            			{
            				i++;
            				byteValue=buf[i];
            				// Each data byte holds two decimal digits with the low nibble less
            				// significant, and earlier bytes are less significant. For example
            				// 0x34, 0x12, 0x00 give 001234.
            				iTemp1=byteValue&0xF;
            				iTemp2=(byteValue&0xF0)/16;
            				i++;
            				byteValue=buf[i];
            				iTemp3=byteValue&0xF;
            				iTemp4=(byteValue&0xF0)/16;
            				i++;
            				byteValue=buf[i];
            				iTemp5=byteValue&0xF;
            				iTemp6=(byteValue&0xF0)/16;
            				
            				fWeight=iTemp6*100000+iTemp5*10000+iTemp4*1000+iTemp3*100+iTemp2*10+iTemp1;
            				// Divides by 10^(point-1): with point 2, 1234 becomes 123.4, while
            				// point 0 multiplies by ten.
            				fWeight=fWeight/(Math.pow(10, (iPoint-1)));
            				// A zero or near-zero weight does not stop the scan, so a later frame
            				// can replace it.
            				if(fWeight>0.0001)
            				{
            					break;
            				}  					
            			}
            			else
            				continue;
            		}
            		else
            			continue;
            	}
         
            } catch (IOException e) {
                logger.error("Start read port err " + e.getMessage());
                return fWeight;
            }
            
            notifyAll();


            return fWeight;
        }

        return fWeight;
    }
    /**
     * write msg into port
     * 
     * @param msg
     * @return boolean write successful or not
     */
    public synchronized boolean writePort(String msg) {
        boolean ok = false;
        try {
            // Uses the platform default charset, not the encoding field.
            out.write(msg.getBytes());
            out.flush();
        } catch (Exception e) {
            logger.error("Write port err " + e.getMessage());
            return ok;
        }
        notifyAll();
        ok = true;
        return ok;
    }

    /**
     * close port
     * 
     * @return boolean
     */
    public boolean closePort() {
        // A failure flushing or closing the streams returns false with run unchanged and the port
        // still open; a failure closing the port itself is only logged and still counts as closed.
        boolean ok = false;

        if (out != null) {
            try {
                out.flush();
            } catch (IOException e) {
                logger.error("Outstream flush err " + e.getMessage());
                return ok;
            }
        }
        try {
            in.close();
            out.close();
        } catch (Exception e) {
            logger.error("Close IO err " + e.getMessage());
            return ok;
        }
        try {
            serialPort.close();
        } catch (Exception e) {
            logger.error("++++++++++++++++=======================Close port err " + e.getMessage());
        }
        run = false;
        ok = true;
        return ok;
    }

    /**
     * serialEvent 串口事件回调，有数据可读时置位读取标志
     * 
     * @param e 串口事件
     */
    public void serialEvent(SerialPortEvent e) {
        switch (e.getEventType()) {

        case SerialPortEvent.DATA_AVAILABLE:
           
            this.toRead = true;
            break;
        default:
                break;
        }
    }

    /**
     * 设置串口名称
     * @param commName 串口名称
     */
    public void setCommName(String commName) {
        // When no port is open, the name is always taken and opening is retried, even for the same
        // name; an open port is reopened only for a different, non-null name.
        if (!run) {
            this.commName = commName;
            run = initComm();
        } else {
            if (commName != null && !commName.equals(this.commName)) {
                this.commName = commName;
                closePort();
                run = initComm();
            }
        }
    }

    
}
