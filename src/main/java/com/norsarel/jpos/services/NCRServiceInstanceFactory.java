package com.norsarel.jpos.services;

import javaos.javax.system.database.Entry;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

/**
 * Service-instance factory named in jpos.xml: the JavaPOS loader calls it to create the entry's
 * serviceClass through its (Entry, logicalName, parent, cookie) constructor. There is no JavaOS
 * system database under this loader, so the entry, parent and cookie are null.
 */
public class NCRServiceInstanceFactory implements JposServiceInstanceFactory {
	public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {
		try {
			Class<?> c = Class.forName((String) entry.getPropertyValue(JposEntry.SERVICE_CLASS_PROP_NAME));
			return (JposServiceInstance) c.getConstructor(Entry.class, String.class, Object.class, Object.class)
					.newInstance(null, logicalName, null, null);
		} catch (Exception e) {
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "Could not create the service of " + logicalName, e);
		}
	}
}
