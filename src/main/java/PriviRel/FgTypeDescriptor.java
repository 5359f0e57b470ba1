/*
 * Describes one data type under the code "FG" and kind 4, giving that same type as both source and
 * target and its name as the description.
 */
package PriviRel;

class FgTypeDescriptor extends TypeDescriptor
{
	private DataType dataType;
	
	public FgTypeDescriptor(DataType dataType)
	{
		this.dataType = dataType;
	}
	
	@Override
	public String getCode()
	{
		return "FG";
	}
	
	@Override
	public String getDescription()
	{
		return dataType.getName();
	}
	
	@Override
	public int getKind()
	{
		return 4;	
	}
	
	@Override
	public DataType getSourceType()
	{
		return dataType;
	}
	
	@Override
	public DataType getTargetType()
	{
		return dataType;
	}
}
