package ru.obvelin.listeners;

/**
 * Listener для оповещения о вводе всех цифр номера телефона
 */
public interface PhNumbListener
{
	/**
	 * Called with the full number once the required count of digits has been entered.
	 */
	void InputComplete(String PhoneNumber);
}
