package com.brivirio.util.db;

public interface DatabaseCreator {
	
	// db name
	final static String DB_NAME = "brivirio";
	
	// changed db version
	final static int DB_VERSION = 2;

	/** You must override method */
	/**
	 * 테이블을 생성하는 sql statement를 만들어준다.
	 * 
	 * @return
	 */
	public String[] getCreateTablesStmt();
}
