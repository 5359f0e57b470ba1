package PriviRel;

/**
 * One name = value option of a statement, such as DRIVER = '...' of CREATE DATABASE.
 */
public class OptionPair
{
	public String name;
	public String value;

	public OptionPair()
	{
	}

	public OptionPair(String name, String value)
	{
		this.name = name;
		this.value = value;
	}
}
