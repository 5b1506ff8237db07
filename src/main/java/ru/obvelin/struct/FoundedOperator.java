package ru.obvelin.struct;

/**
 * The operator that DbManager.SearchOpByNum found for a number; op_id -1 means none was found.
 */
public class FoundedOperator
{
	private int		op_id;
	private String	name;
	
	public FoundedOperator(int op_id, String name, String country)
	{
		this.op_id = op_id;
		// The country is not shown, only the operator's name.
		this.name = name;
	}
	
	public int getOp_id()
	{
		return op_id;
	}
	
	public String getName()
	{
		return name;
	}
}
