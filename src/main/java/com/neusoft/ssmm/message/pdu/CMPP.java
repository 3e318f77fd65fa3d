package com.neusoft.ssmm.message.pdu;

import com.neusoft.ssmm.main.util.SequenceidGenerator;

import java.io.Serializable;

/**
 * Base of every PDU. All of them draw Sequence_Id from the one generator, so a link carries one
 * sequence.
 */
public class CMPP implements Serializable {

	private static final long serialVersionUID = 1L;

	public static int getSeq() {
		return SequenceidGenerator.getInstance().next();
	}
}
