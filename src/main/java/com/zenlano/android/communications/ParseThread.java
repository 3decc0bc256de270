/*
 * Runs a single consumer thread that parses queued table packets into the database. Producers call
 * addToPacketQueue, which blocks while the queue is over MAX_PACKETS. run takes packets in FIFO
 * order, parses each with a new ParseFalconTable sharing one data handler, then deletes the packet
 * file. All waiting and signalling happens on the _packetQueue monitor. The thread ends in four
 * cases: when setStopOnEmptyQueue was called and the queue is drained, when stopParsing is called,
 * when the session clears its run flag, or after the first parse exception, which is stored and
 * reported through onSessionAborted.
 */
package com.zenlano.android.communications;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.IFalconTableDataHandler;
import com.zenlano.interfaces.ISchema;

import java.util.LinkedList;
import java.util.Locale;

/**
 * Part of the Falcon package.  Reads the data sent by the server
 * and parses into rows and columns, and then from there 
 * inserts into the database.
 *
 */
public final class ParseThread extends Thread implements Thread.UncaughtExceptionHandler
{
	/**
	 * The maximum number of packets allowed in the reading/parsing queue
	 */
	private static final int MAX_PACKETS = 8;

	/**
	 * The queue containing the packets to be processed
	 */
	private final LinkedList<FilePacketBase> _packetQueue = 
		new LinkedList<FilePacketBase>();

	/**
	 * Indicates to the parse thread that data reading is completed
	 */
	private volatile boolean _stopOnEmptyQueue = false;

	/**
	 * Any exception that occurred during parsing
	 */
	private Exception _exception = null;
	
	/**
	 * For logging the parsing performance metrics
	 */
	private long _totalProcessingTime = 0;
	private long _totalInsertTime = 0;
	private long _totalWaitTimeQueueEmpty = 0;
	private long _totalWaitTimeQueueFull = 0;
	private long _totalPayloadBytes = 0;
	
	/**
	 * Local stop flag, combined with the session's flag in isAllowedToRun; it is cleared by
	 * stopParsing or after a failed parse.
	 */
	private boolean _allowedToRun = true;

	private final IFalconTableDataHandler _dataHandler;
	private final ISchema _schema;
	private final IFalconSessionState _falconSessionState;
	private final IFalconSessionCaller _callerInterface;

    private final boolean _receiveExplicitNulls;

    ParseThread(final IFalconSessionState falconSessionState, final IFalconSessionCaller callerInterface,
			final ISchema schema, final IFalconTableDataHandler dataHandler, 
			final boolean receiveExplicitNulls){
        super("Parsing Thread");
		// Handles any Throwable that escapes run, such as an Error that the catch for Exception
		// does not take, by stopping the whole session.
		setUncaughtExceptionHandler(this);

		_dataHandler = dataHandler;
		_schema = schema;
		_falconSessionState = falconSessionState;
		_callerInterface = callerInterface;

		_receiveExplicitNulls = receiveExplicitNulls;
	}
	
	public void init()
	{
		_allowedToRun = true;
		_stopOnEmptyQueue = false;
		_exception = null;
		
		_totalProcessingTime = 0;
		_totalInsertTime = 0;
		_totalWaitTimeQueueEmpty = 0;
		_totalWaitTimeQueueFull = 0;
	}

	public Exception getException()
	{
		return _exception;
	}

	/**
	 * Add the packet to the queue for reading/parsing
	 * @param packet
	 */
	public void addToPacketQueue(final FilePacketBase packet)
	{
		synchronized (_packetQueue)
		{
			// The wait releases the queue monitor so the consumer can remove packets; if the
			// thread was stopped meanwhile, the packet is not queued.
			waitForPacketQueueToHaveRoom();
			if(!isAllowedToRun())
				return;
			
		    _packetQueue.addLast(packet);
		    _packetQueue.notifyAll();
		}
	}

	private void waitForPacketQueueToHaveRoom()
	{
		boolean interrupted = false;
		while(_packetQueue.size() > MAX_PACKETS && isAllowedToRun())
		{
			long start =System.currentTimeMillis();
		    
			try {
				// Re-entering the monitor that addToPacketQueue already holds is allowed, because
				// Java monitors are reentrant.
				synchronized (_packetQueue) {
					_packetQueue.wait();
				}
			} catch (final InterruptedException e) {
				// The interrupt is remembered and the wait retried; the flag is restored after the
				// loop so the caller still sees it.
				interrupted = true;
			}
		    
			_totalWaitTimeQueueFull += System.currentTimeMillis() - start;
		}
		if (interrupted)
			currentThread().interrupt();
	}

	/**
	 * Notify the reading/parsing thread that it will not be
	 * receiving any more packets
	 */
	void setStopOnEmptyQueue()
	{
		synchronized (_packetQueue)
		{
			_stopOnEmptyQueue  = true;
		    // Wakes a consumer waiting on an empty queue so it re-checks and returns null once
		    // nothing is left.
		    _packetQueue.notifyAll();
		}
	}
	
	private boolean isAllowedToRun()
	{
		return _falconSessionState.get_allowedToRun() && _allowedToRun;
	}
	
	/**
	 * Get the next packet from the queue for processing
	 * @return packet to be read/parsed
	 */
	private FilePacketBase getNextPacketFromQueue()
	{
		synchronized (_packetQueue)
		{
			while (true)
			{
				// Waits only while the queue is empty and no stop was asked for; the loop re-tests
				// after every wake-up.
				if(_packetQueue.isEmpty() && (!_stopOnEmptyQueue && isAllowedToRun()))
				{
					long start =System.currentTimeMillis();
					try {
						_packetQueue.wait();
					} catch (final InterruptedException e) {
						currentThread().interrupt();
					}
					_totalWaitTimeQueueEmpty += System.currentTimeMillis() - start;
				}
				else
					break;
			}
			
			// null tells run to exit. This happens when a drain-and-stop finds the queue empty, or
			// when the thread may no longer run, even if packets are still queued.
			if(_packetQueue.isEmpty() || !isAllowedToRun())
				return null;
			
			final FilePacketBase packet  = _packetQueue.removeFirst();
		    // Wakes producers blocked on a full queue now that a slot is free.
		    _packetQueue.notifyAll();
		    return packet;
		}
	}

	/**
	 * Called by any thread to tell the parse thread to
	 * stop processing
	 */
	void stopParsing()
	{
		synchronized (_packetQueue)
		{
			_allowedToRun = false;
			// Pending packets are dropped, and notifyAll wakes both the consumer and any blocked
			// producer so they see the cleared flag.
			_packetQueue.clear();
		    _packetQueue.notifyAll();
		}
		interrupt();
	}
	
	/**
	 * Wait for parse to complete
	 */
	void waitForFinish()
	{
		boolean interrupted = false;
		// join is retried until the thread is dead; an interrupt of the calling thread is logged
		// and re-asserted once the wait is over.
		while (isAlive())
		{
			try {
				join();
			} catch (final InterruptedException e) {
				Logger.warning("Falcon", "Thread interrupted in waitForFinish()");
				interrupted = true;
			}
		}
		if (interrupted)
			currentThread().interrupt();
	}

	private void reportException(final Exception e)
	{
		_exception  = e;
        _callerInterface.onSessionAborted(e);
	}
	    
	@Override
	public void run()
	{
		ParseFalconTable parseTable;
		
		while (true) 
		{
			if(!isAllowedToRun())
				break;
			
			FilePacketBase packet = getNextPacketFromQueue();
			if (packet == null)
				break;
			
			try 
			{				
				parseTable = createParseFalconTable(packet);

				long start = System.currentTimeMillis();
				parseTable.parse();
				long elapsed = System.currentTimeMillis() - start; // milliseconds

				_totalProcessingTime += elapsed;
				_totalInsertTime += parseTable.getTotalInsertTime();
				_totalPayloadBytes += packet.getIncomingPayloadLength();
			}			
			catch (final Exception e)
			{
				reportException(e);
				// The first failure is kept and the loop ends at the next isAllowedToRun check, so
				// later queued packets are not parsed.
				_allowedToRun = false; //Stop on the first exception
			}
			finally
			{
                // Runs on success and failure alike, so the file of every packet taken from the
                // queue is deleted.
                packet.deletePacketFile();
				packet.setOutgoingPayload(null);
			}
		}
		
		
      double tableSizeInKb = _totalPayloadBytes / 1024.0;
      double insertTimeInSeconds = _totalInsertTime / 1000.0;
      double processingTimeInSeconds = _totalProcessingTime / 1000.0;

      double averageKbsPerSecondInsert = 0;
      double averageKbsPerSecondProcessing = 0;

      // Rates are in KB per second: for example, 2097152 payload bytes (2048 KB) inserted in 4000
      // ms give 512 k/s. Both rates stay 0 when no insert time was recorded.
      if (insertTimeInSeconds > 0) {
          averageKbsPerSecondInsert = tableSizeInKb / insertTimeInSeconds;
          averageKbsPerSecondProcessing = tableSizeInKb / processingTimeInSeconds;
      }			
		Logger.info("Falcon", String.format(
        Locale.US,
				"Parse thread stopped. Processing=%dms = (%dms Reading&Parsing + %dms Inserting), EmptyQ=%dms, FullQ=%dms, Average Insert Rate=%.1f k/s, Average Processing Rate=%.1f k/s",
				_totalProcessingTime, _totalProcessingTime - _totalInsertTime, _totalInsertTime,
				_totalWaitTimeQueueEmpty, _totalWaitTimeQueueFull,
				averageKbsPerSecondInsert, averageKbsPerSecondProcessing));
	}
	
	private ParseFalconTable createParseFalconTable(final FilePacketBase packet)
	{
		return new ParseFalconTable(packet, _schema, _dataHandler, _falconSessionState, _receiveExplicitNulls);
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable ex)
	{
		Logger.wtf("Falcon", ex);
		// Clears the session's run flag, not just this thread's, so every holder of the session
		// sees the stop.
		_falconSessionState.set_allowedToRun(false);
		_callerInterface.onSessionAborted(ex);
	}
}
